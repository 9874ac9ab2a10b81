package io.torverel.email.collection.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.torverel.email.collection.R;
import io.torverel.email.collection.ui.MM_EmailCollectionView;

/**
 * Holds the views of R.layout.mm_email_collection_dialog_fragment: a FrameLayout root with the
 * e-mail collection view inside. Instances come only from bind.
 */
public final class MmEmailCollectionDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MM_EmailCollectionView emailCollectionView;

  private MmEmailCollectionDialogFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull MM_EmailCollectionView emailCollectionView) {
    this.rootView = rootView;
    this.emailCollectionView = emailCollectionView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MmEmailCollectionDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The root is added to it only when asked.
    View root = inflater.inflate(R.layout.mm_email_collection_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MmEmailCollectionDialogFragmentBinding bind(@NonNull View rootView) {
    int id = R.id.email_collection_view;
    MM_EmailCollectionView emailCollectionView = ViewBindings.findChildViewById(rootView, id);
    if (emailCollectionView == null) {
      // Reported like the other bindings: the full resource name of the missing view.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new MmEmailCollectionDialogFragmentBinding((FrameLayout) rootView, emailCollectionView);
  }
}
