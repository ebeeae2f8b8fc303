/*
 * Holds typed references to the two buttons and the linear layout of the fragment_face_auth
 * layout, under a FrameLayout root. The inflate methods create the layout and pass its root to
 * bind, which finds the three children by ID and builds the holder only if all are present.
 * Otherwise, bind throws and names the first ID it could not find.
 */
package ir.co.quaberex.dastine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import ir.co.quaberex.dastine.R;

/**
 * Instances come only from bind, because the constructor is private.
 */
public final class FragmentFaceAuthBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatButton btnFaceAuthNext;

    @NonNull
    public final AppCompatButton btnFaceAuthPre;

    @NonNull
    public final LinearLayout buttonStrip;

    /**
     * Stores the three references; null checks are done in bind beforehand.
     */
    private FragmentFaceAuthBinding(@NonNull FrameLayout rootView,
            @NonNull AppCompatButton btnFaceAuthNext, @NonNull AppCompatButton btnFaceAuthPre,
            @NonNull LinearLayout buttonStrip) {
        this.rootView = rootView;
        this.btnFaceAuthNext = btnFaceAuthNext;
        this.btnFaceAuthPre = btnFaceAuthPre;
        this.buttonStrip = buttonStrip;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFaceAuthBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root has no container layout params and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFaceAuthBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only contributes layout params here; attaching, if requested, happens on the next
        // lines.
        View root = inflater.inflate(R.layout.fragment_face_auth, parent, false);
        // With attachToParent true, parent must not be null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFaceAuthBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first missing one is reported by name.
        int id;
        // On a failed lookup, the break keeps id at that ID for the error message.
        missingId: {
            id = R.id.btn_FaceAuthNext;
            AppCompatButton btnFaceAuthNext = rootView.findViewById(id);
            if (btnFaceAuthNext == null) {
                break missingId;
            }

            // If btn_FaceAuthNext exists but btn_FaceAuthPre does not, id is left at
            // R.id.btn_FaceAuthPre and buttonStrip is never looked up.
            id = R.id.btn_FaceAuthPre;
            AppCompatButton btnFaceAuthPre = rootView.findViewById(id);
            if (btnFaceAuthPre == null) {
                break missingId;
            }

            id = R.id.buttonStrip;
            LinearLayout buttonStrip = rootView.findViewById(id);
            if (buttonStrip == null) {
                break missingId;
            }

            // The FrameLayout cast happens only after all three lookups succeed.
            return new FragmentFaceAuthBinding((FrameLayout) rootView, btnFaceAuthNext, btnFaceAuthPre,
                    buttonStrip);
        }
        // getResourceName gives the package:type/entry form of the ID for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
