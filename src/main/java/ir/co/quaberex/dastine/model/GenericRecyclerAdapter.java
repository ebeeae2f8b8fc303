/*
 * Drives a RecyclerView from a list of Section objects, one row per section, using each section's
 * SectionType value as the view type; only the CertItem type gets a holder. The mutators edit or
 * replace that list and fire the matching notify call. Row focus lives in static fields shared by
 * every adapter instance. A click on a row, or a D-pad up or down key, changes focusedItem and
 * refreshes the old and new rows. onBindViewHolder then shows the action bar on the focused row
 * and hides it on the rest.
 */
package ir.co.quaberex.dastine.model;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.co.quaberex.dastine.views.CertItem;

import java.util.ArrayList;

import prirobex.X509Certificate2;

public class GenericRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected ArrayList<Section> sections;
    /**
     * Position of the focused row, -1 before any row is focused; it is static, so every adapter
     * instance sees the same value.
     */
    private static int focusedItem = -1;
    /**
     * Row that was focused before the last click; it equals focusedItem when the same row was
     * tapped twice in a row.
     */
    private static int previousFocusedItem = -1;
    /**
     * Whether the focused row keeps its action bar on a repeated tap; a click flips it and a key
     * move resets it to true.
     */
    private static boolean focusedActionBarShown = true;
    /**
     * Keeps the given list itself rather than a copy, so in-place edits made through this adapter
     * also change the caller's list.
     */
    public GenericRecyclerAdapter(ArrayList<Section> sections) {
        this.sections = sections;
    }

    public GenericRecyclerAdapter() {
        this(new ArrayList<Section>());
    }

    /**
     * When set, it builds the CertItem views; otherwise onCreateViewHolder makes a plain CertItem
     * from the parent's context.
     */
    private Providers.CertItemProvider certItemProvider;

    public synchronized void setSections(ArrayList<Section> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    /**
     * Replaces the row at index; ArrayList.set throws IndexOutOfBoundsException outside 0 to
     * size()-1.
     */
    public synchronized void setSection(Section section, int index) {
        sections.set(index, section);
        notifyItemChanged(index);
    }

    public synchronized void addSection(Section section) {
        sections.add(section);
        notifyItemInserted(sections.size() - 1);
    }

    /**
     * Inserts before index and shifts later rows down by one; index may equal size() to append.
     */
    public synchronized void addSection(Section section, int index) {
        sections.add(index, section);
        notifyItemRangeInserted(index, 1);
    }

    public synchronized void addSections(ArrayList<Section> sections) {
        this.sections.addAll(sections);
        notifyDataSetChanged();
    }

    /**
     * Builds a fresh list of the sections of other types instead of removing in place, so a list
     * handed in earlier is left unchanged; if every section has that type, the adapter ends up
     * empty.
     */
    public synchronized void clearSectionsWithType(SectionType type) {
        ArrayList<Section> newSections = new ArrayList<>();
        for (Section section : sections) {
            if (section.getType() != type) {
                newSections.add(section);
            }
        }
        sections = newSections;
        notifyDataSetChanged();
    }

    /**
     * Clears the shared list in place, which empties the caller's list as well.
     */
    public synchronized void clearData() {
        this.sections.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public synchronized RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null unless the type is CertItem, the only case handled.
        RecyclerView.ViewHolder viewHolder = null;
        SectionType sectionType = SectionType.fromValue(viewType);

        switch (sectionType) {
            case CertItem:
                viewHolder = certItemProvider != null ?
                        new CertItemHolder(certItemProvider.provide(parent.getContext())) :
                        new CertItemHolder(new CertItem(parent.getContext()));
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Read before the bounds check; getItemViewType gives -1 for a position past the end.
        int type = getItemViewType(position);
        if (position >= 0 && position < sections.size()) {
            Section section = sections.get(position);
            // Tapping the already focused item toggles its action bar
            if (position == focusedItem && focusedItem == previousFocusedItem) {
                // The click handler has already flipped focusedActionBarShown for a repeated tap,
                // so three taps on row 2 give shown, hidden, shown as the flag goes true, false,
                // true.
                if (!focusedActionBarShown) {
                    ((CertItemHolder) holder).view.hideActionBar();
                } else {
                    ((CertItemHolder) holder).view.showActionBar();
                }
            } else if (position == focusedItem) {
                ((CertItemHolder) holder).view.showActionBar();
            } else {
                ((CertItemHolder) holder).view.hideActionBar();
            }
            // The casts above hold because CertItem is the only type that creates a holder.
            switch (SectionType.fromValue(type)) {
                case CertItem:
                    ((CertItemHolder) holder).view.onBind((X509Certificate2) section.getData(), position, section.getExtraObject());
                    break;
            }
        }
    }

    @Override
    public synchronized int getItemViewType(int position) {
        // Falls back to -1 when the list is null or the position lies past its end.
        if (sections != null && sections.size() >= 0 && position < sections.size())
            return sections.get(position).getType().getValue();
        else
            return -1;
    }

    @Override
    public synchronized int getItemCount() {
        return sections.size();
    }

    /**
     * Inner rather than static, so its click handler can call the adapter's notify methods and
     * reach the shared focus fields.
     */
    public class CertItemHolder extends RecyclerView.ViewHolder {
        CertItem view;

        CertItemHolder(CertItem view) {
            super(view);
            this.view = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Redraws the old focused row first, so its action bar is hidden before focus
                    // moves.
                    notifyItemChanged(focusedItem);
                    previousFocusedItem = focusedItem;
                    focusedItem = getLayoutPosition();
                    // True when focus moved to another row; on a repeated tap the flag flips.
                    // Example: previous 3, focused 3 and flag true give false.
                    focusedActionBarShown = focusedItem != previousFocusedItem || !focusedActionBarShown;
                    notifyItemChanged(focusedItem);
                    // Passes the tap on to the CertItem's own onClick listener after focus has
                    // been updated.
                    CertItemHolder.this.view.onClick.onClick(view);
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Handles only key-down of D-pad up and down; every other key returns false, so normal
        // handling goes on.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            return tryMoveSelection(layoutManager, 1);
                        case KeyEvent.KEYCODE_DPAD_UP:
                            return tryMoveSelection(layoutManager, -1);
                    }
                }
                return false;
            }
        });
    }
    /**
     * Moves focus by direction only when the target lies in 0 to getItemCount()-1, then shows its
     * bar and scrolls to it. Example: from focus -1, down gives 0; from focus 4 of 5 rows, down
     * gives 5, which is out of range, so it returns false and nothing changes.
     */
    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        int tryFocusItem = focusedItem + direction;
        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {

            notifyItemChanged(focusedItem);
            focusedItem = tryFocusItem;
            focusedActionBarShown = true;
            notifyItemChanged(focusedItem);
            lm.scrollToPosition(focusedItem);
            return true;
        }
        return false;
    }

    public void setCertItemProvider(Providers.CertItemProvider certItemProvider) {
        this.certItemProvider = certItemProvider;
    }
}
