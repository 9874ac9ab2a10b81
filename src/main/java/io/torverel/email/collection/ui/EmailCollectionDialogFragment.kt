/*
 * A non-cancelable dialog fragment that hosts the email-collection view for one of the four screen
 * types. The companion factories put the type and config into plain fields. onCreate hands these
 * to a ViewModel, which holds them from then on. onViewCreated reads them back from the ViewModel,
 * sets up the view and registers for library events. onClosed dismisses the dialog, and
 * onDestroyView unregisters.
 */
package io.torverel.email.collection.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import io.torverel.email.collection.MM_EmailCollection
import io.torverel.email.collection.R
import io.torverel.email.collection.databinding.MmEmailCollectionDialogFragmentBinding
import io.torverel.email.collection.model.MM_EmailCollectionConfig
import io.torverel.email.collection.model.MM_EmailCollectionUiType

/**
 * The fragment listens for library events so it can close itself when the flow finishes.
 */
internal class EmailCollectionDialogFragment : DialogFragment(), MM_EmailCollection.EventsListener {
    private var _binding: MmEmailCollectionDialogFragmentBinding? = null
    /**
     * Non-null access is valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    private lateinit var viewModel: EmailCollectionDialogViewModel

    /**
     * These fields are not saved in a Bundle. After the fragment is recreated they are null, and
     * the values come only from the ViewModel.
     */
    private var argUiType: MM_EmailCollectionUiType? = null
    private var argConfig: MM_EmailCollectionConfig? = null

    override fun getTheme(): Int = R.style.email_collection_dialog_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The back button and taps outside cannot dismiss the dialog, so it closes only through
        // onClosed or a missing config.
        isCancelable = false

        // init runs on every onCreate. Because it skips null arguments, a recreated fragment keeps
        // the type and config the ViewModel already holds.
        viewModel = ViewModelProvider(this)[EmailCollectionDialogViewModel::class.java]
        viewModel.init(
            uiType = argUiType,
            config = argConfig,
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // The pre-discount screen keeps the translucent status bar flag, and every other type
        // clears it.
        if (viewModel.uiType != MM_EmailCollectionUiType.PRE_DISCOUNT) {
            dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        return dialog
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = MmEmailCollectionDialogFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // This undoes the registration in onViewCreated, so a destroyed view gets no more
        // callbacks.
        MM_EmailCollection.getInstance().unregisterEventsListener(this)

        _binding = null
    }

    override fun onStart() {
        super.onStart()

        // Width is always full screen. Height wraps content only for IN_APP_DIALOG, so that type
        // appears as a floating dialog and the rest fill the screen.
        dialog?.window?.let {
            it.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                if (viewModel.uiType == MM_EmailCollectionUiType.IN_APP_DIALOG) {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    ViewGroup.LayoutParams.MATCH_PARENT
                },
            )
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        val uiType = viewModel.uiType
        val config = viewModel.config

        // If the type or config is missing, for example when the process was restarted and the
        // ViewModel is new, the dialog closes itself instead of showing an empty view.
        if (uiType != null && config != null) {
            MM_EmailCollection.getInstance().registerEventsListener(this)

            // On API 30 (R) and up this is true, and its negation is passed as the third argument
            // to initialize.
            val showInDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            binding.emailCollectionView.initialize(
                uiType,
                config,
                !showInDialog,
            )

            // This runs only on first creation, so the displayed callback and the automatic
            // keyboard are not repeated after a configuration change.
            if (savedInstanceState == null) {
                binding.emailCollectionView.onViewDisplayed()
                if (showInDialog && config.style.showKeyboardWhenStarted) {
                    dialog?.window?.let {
                        // Clearing the flag on the shared config object stops the keyboard from
                        // opening by itself again for later screens that use the same config.
                        config.style.showKeyboardWhenStarted = false
                        binding.emailCollectionView.showKeyboard(it)
                    }
                }
            }
        } else {
            dismissAllowingStateLoss()
        }
    }

    override fun onEmailSubmitted(
        email: String,
        optedInToPersonalization: Boolean,
        viaDiscountOffer: Boolean,
    ) {
        // ignore
    }

    /**
     * The library's close event is the normal way this non-cancelable dialog goes away. Allowing
     * state loss avoids a crash if the event arrives after the state has been saved.
     */
    override fun onClosed() {
        dismissAllowingStateLoss()
    }

    companion object {
        fun newInstanceOnboarding(config: MM_EmailCollectionConfig): EmailCollectionDialogFragment =
            newInstance(MM_EmailCollectionUiType.ONBOARDING, config)

        fun newInstanceInAppPopup(config: MM_EmailCollectionConfig): EmailCollectionDialogFragment =
            newInstance(MM_EmailCollectionUiType.IN_APP, config)

        fun newInstanceInAppPopupDialog(config: MM_EmailCollectionConfig): EmailCollectionDialogFragment =
            newInstance(MM_EmailCollectionUiType.IN_APP_DIALOG, config)

        fun newInstancePreDiscount(config: MM_EmailCollectionConfig): EmailCollectionDialogFragment =
            newInstance(MM_EmailCollectionUiType.PRE_DISCOUNT, config)

        /**
         * The arguments are set as fields on the new instance, and onCreate then moves them into
         * the ViewModel.
         */
        private fun newInstance(
            uiType: MM_EmailCollectionUiType,
            config: MM_EmailCollectionConfig,
        ): EmailCollectionDialogFragment {
            return EmailCollectionDialogFragment().apply {
                argUiType = uiType
                argConfig = config
            }
        }
    }
}
