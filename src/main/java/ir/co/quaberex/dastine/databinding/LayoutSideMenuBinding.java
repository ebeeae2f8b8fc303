/*
 * Holds typed references to the side menu layout's views: a ScrollView root plus eight buttons,
 * two guidelines and six linear layouts. Callers either call inflate, which creates the view tree
 * and hands its root to bind, or pass an existing root straight to bind. bind looks up each child
 * by id once and stores the results in public final fields. Later code reads those fields instead
 * of searching the tree again, and the object keeps no other state.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Guideline;

import ir.co.quaberex.dastine.R;

public final class LayoutSideMenuBinding {
    /**
     * The ScrollView at the top of the layout, kept private and exposed only through getRoot.
     */
    @androidx.annotation.NonNull
    private final ScrollView rootView;

    /**
     * These fields are set once by the constructor and are non-null whenever an instance exists,
     * because bind throws before construction if any of them is absent.
     */
    @androidx.annotation.NonNull
    public final AppCompatButton btnAboutus;

    @androidx.annotation.NonNull
    public final AppCompatButton btnAboutuser;

    @androidx.annotation.NonNull
    public final AppCompatButton btnLogout;

    @androidx.annotation.NonNull
    public final AppCompatButton btnPassmanagement;

    @androidx.annotation.NonNull
    public final AppCompatButton btnchangemngmtpass;

    @androidx.annotation.NonNull
    public final AppCompatButton btnchangepass;

    @androidx.annotation.NonNull
    public final AppCompatButton btninitialize;

    @androidx.annotation.NonNull
    public final AppCompatButton btnunblockpin;

    /**
     * The guidelines come from the same id lookup as the buttons, so bind fails if either one is
     * absent.
     */
    @androidx.annotation.NonNull
    public final Guideline glHamburgerEnd;

    @androidx.annotation.NonNull
    public final Guideline glHamburgerStart;

    @androidx.annotation.NonNull
    public final LinearLayout llAboutus;

    @androidx.annotation.NonNull
    public final LinearLayout llAboutuser;

    @androidx.annotation.NonNull
    public final LinearLayout llLogout;

    @androidx.annotation.NonNull
    public final LinearLayout llMenu;

    @androidx.annotation.NonNull
    public final LinearLayout llPassSubMenu;

    @androidx.annotation.NonNull
    public final LinearLayout llPassmanagement;

    /**
     * Private so that instances come only from bind, which has already found every argument; it
     * only stores the references.
     */
    private LayoutSideMenuBinding(@androidx.annotation.NonNull ScrollView rootView,
            @androidx.annotation.NonNull AppCompatButton btnAboutus,
            @androidx.annotation.NonNull AppCompatButton btnAboutuser,
            @androidx.annotation.NonNull AppCompatButton btnLogout,
            @androidx.annotation.NonNull AppCompatButton btnPassmanagement,
            @androidx.annotation.NonNull AppCompatButton btnchangemngmtpass,
            @androidx.annotation.NonNull AppCompatButton btnchangepass,
            @androidx.annotation.NonNull AppCompatButton btninitialize,
            @androidx.annotation.NonNull AppCompatButton btnunblockpin,
            @androidx.annotation.NonNull Guideline glHamburgerEnd,
            @androidx.annotation.NonNull Guideline glHamburgerStart,
            @androidx.annotation.NonNull LinearLayout llAboutus,
            @androidx.annotation.NonNull LinearLayout llAboutuser,
            @androidx.annotation.NonNull LinearLayout llLogout, @androidx.annotation.NonNull LinearLayout llMenu,
            @androidx.annotation.NonNull LinearLayout llPassSubMenu,
            @androidx.annotation.NonNull LinearLayout llPassmanagement) {
        this.rootView = rootView;
        this.btnAboutus = btnAboutus;
        this.btnAboutuser = btnAboutuser;
        this.btnLogout = btnLogout;
        this.btnPassmanagement = btnPassmanagement;
        this.btnchangemngmtpass = btnchangemngmtpass;
        this.btnchangepass = btnchangepass;
        this.btninitialize = btninitialize;
        this.btnunblockpin = btnunblockpin;
        this.glHamburgerEnd = glHamburgerEnd;
        this.glHamburgerStart = glHamburgerStart;
        this.llAboutus = llAboutus;
        this.llAboutuser = llAboutuser;
        this.llLogout = llLogout;
        this.llMenu = llMenu;
        this.llPassSubMenu = llPassSubMenu;
        this.llPassmanagement = llPassmanagement;
    }

    /**
     * Returns the same ScrollView that bind received, which is the view to place in a hierarchy
     * when inflate was called without attaching.
     */
    @androidx.annotation.NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a parent and the caller must
     * add it somewhere itself.
     */
    @androidx.annotation.NonNull
    public static LayoutSideMenuBinding inflate(
            @androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static LayoutSideMenuBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach; a non-null parent still lets it build the
        // root's layout params, and attaching is done afterwards through addView.
        View root = inflater.inflate(R.layout.layout_side_menu, parent, false);
        // parent must be non-null when attachToParent is true, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the attach, so a missing view throws while the root is already inside
        // parent.
        return bind(root);
    }

    /**
     * rootView must be the layout's ScrollView root, or the cast at construction throws
     * ClassCastException; findViewById searches rootView and its descendants for each id in turn.
     */
    @androidx.annotation.NonNull
    public static LayoutSideMenuBinding bind(@androidx.annotation.NonNull View rootView) {
        // On the first missing child view the block is left with its id in "id".
        int id;
        // Each lookup writes its id into id before searching, so a break leaves id naming the
        // first absent view. For example, if btn_aboutus and btn_aboutuser are found but
        // btn_logout is not, id holds R.id.btn_logout when control reaches the throw. The return
        // inside the block is reached only when all sixteen lookups succeed.
        missingId: {
            id = R.id.btn_aboutus;
            // Each cast assumes the view under that id has the declared type; a different widget
            // type there throws ClassCastException instead of the missing-view error.
            AppCompatButton btnAboutus = (AppCompatButton) rootView.findViewById(id);
            if (btnAboutus == null) {
                break missingId;
            }

            id = R.id.btn_aboutuser;
            AppCompatButton btnAboutuser = (AppCompatButton) rootView.findViewById(id);
            if (btnAboutuser == null) {
                break missingId;
            }

            id = R.id.btn_logout;
            AppCompatButton btnLogout = (AppCompatButton) rootView.findViewById(id);
            if (btnLogout == null) {
                break missingId;
            }

            id = R.id.btn_passmanagement;
            AppCompatButton btnPassmanagement = (AppCompatButton) rootView.findViewById(id);
            if (btnPassmanagement == null) {
                break missingId;
            }

            id = R.id.btnchangemngmtpass;
            AppCompatButton btnchangemngmtpass = (AppCompatButton) rootView.findViewById(id);
            if (btnchangemngmtpass == null) {
                break missingId;
            }

            id = R.id.btnchangepass;
            AppCompatButton btnchangepass = (AppCompatButton) rootView.findViewById(id);
            if (btnchangepass == null) {
                break missingId;
            }

            id = R.id.btninitialize;
            AppCompatButton btninitialize = (AppCompatButton) rootView.findViewById(id);
            if (btninitialize == null) {
                break missingId;
            }

            id = R.id.btnunblockpin;
            AppCompatButton btnunblockpin = (AppCompatButton) rootView.findViewById(id);
            if (btnunblockpin == null) {
                break missingId;
            }

            id = R.id.gl_hamburger_end;
            Guideline glHamburgerEnd = (Guideline) rootView.findViewById(id);
            if (glHamburgerEnd == null) {
                break missingId;
            }

            id = R.id.gl_hamburger_start;
            Guideline glHamburgerStart = (Guideline) rootView.findViewById(id);
            if (glHamburgerStart == null) {
                break missingId;
            }

            id = R.id.ll_aboutus;
            LinearLayout llAboutus = (LinearLayout) rootView.findViewById(id);
            if (llAboutus == null) {
                break missingId;
            }

            id = R.id.ll_aboutuser;
            LinearLayout llAboutuser = (LinearLayout) rootView.findViewById(id);
            if (llAboutuser == null) {
                break missingId;
            }

            id = R.id.ll_logout;
            LinearLayout llLogout = (LinearLayout) rootView.findViewById(id);
            if (llLogout == null) {
                break missingId;
            }

            id = R.id.ll_menu;
            LinearLayout llMenu = (LinearLayout) rootView.findViewById(id);
            if (llMenu == null) {
                break missingId;
            }

            id = R.id.ll_passSubMenu;
            LinearLayout llPassSubMenu = (LinearLayout) rootView.findViewById(id);
            if (llPassSubMenu == null) {
                break missingId;
            }

            id = R.id.ll_passmanagement;
            LinearLayout llPassmanagement = (LinearLayout) rootView.findViewById(id);
            if (llPassmanagement == null) {
                break missingId;
            }

            // The root itself is cast to ScrollView only here, after every child has been found.
            return new LayoutSideMenuBinding((ScrollView) rootView, btnAboutus, btnAboutuser, btnLogout,
                    btnPassmanagement, btnchangemngmtpass, btnchangepass, btninitialize, btnunblockpin,
                    glHamburgerEnd, glHamburgerStart, llAboutus, llAboutuser, llLogout, llMenu, llPassSubMenu,
                    llPassmanagement);
        }
        // getResourceName turns the numeric id into its full package:type/entry name, so the
        // message ends in something like id/btn_logout rather than a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers never receive a partly bound object.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
