/*
 * Shows a dialog that cannot be cancelled, where the user picks a birth date before going on, and
 * stores the result through AgeGateUtils. onCreateDialog finds the views, starts the picker at
 * today, and wires the confirm button and the terms text. onDateChanged keeps the picked year,
 * month and day in fields and enables the button once two of them have moved. The button runs
 * validateAge. A valid age is saved, the dialog is dismissed and the listener is called. An
 * invalid age saves a lock and swaps the picker for a mistake message, and a lock already stored
 * shows that message as soon as the dialog is built.
 */
package com.symenia.android;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.symenia.games.classic.maze.labyrinth.R;

import java.util.Calendar;

public class AgeGateFragment extends DialogFragment implements DatePicker.OnDateChangedListener {

    /**
     * Called only after a valid age has been saved and the dialog dismissed; an invalid answer
     * never reaches it.
     */
    public interface OnAgeGateDismissedListener {
        void onAgeGateDismissed();
    }

    private TextView textTitle;
    private TextView textDescription;
    private DatePicker datePicker;
    private Button buttonConfirm;
    private TextView textTerms;

    // Tracks whether each field has changed at least once
    private boolean yearChanged = false;
    private boolean monthChanged = false;
    private boolean dayChanged = false;

    /**
     * Last picked date, with the month zero-based as Calendar uses it; setupPicker seeds these
     * with today so the first onDateChanged has values to compare against.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Set only by show; an instance created any other way keeps a null listener, which onAgeValid
     * checks for.
     */
    private OnAgeGateDismissedListener listener;
    
    private AndroidSystemUtils systemUtils;

    /**
     * Saves the lock, then leaves only the description visible with the mistake text; since the
     * dialog cannot be cancelled, it stays up with no way forward.
     */
    private void onAgeInvalid() {
        AgeGateUtils.setAgeValid(getContext(), false);

        // show mistake text
        textDescription.setText(R.string.age_gate_mistake);
        textTitle.setVisibility(View.GONE);
        datePicker.setVisibility(View.GONE);
        buttonConfirm.setVisibility(View.GONE);
    }

    /**
     * The state-loss-tolerant dismiss avoids an exception if the activity has already saved its
     * state; the listener runs after dismissal.
     */
    private void onAgeValid() {
        AgeGateUtils.setAgeValid(getContext(), true);
        dismissAllowingStateLoss();

        if (listener != null) {
            listener.onAgeGateDismissed();
        }
    }

    private void setupButton() {
        buttonConfirm.setOnClickListener(v -> validateAge());
        // Initially disabled
        buttonConfirm.setEnabled(false);
    }

    /**
     * Starting at today means the button stays disabled until onDateChanged has counted two
     * changed fields, so the untouched starting date cannot be submitted.
     */
    private void setupPicker() {
        Calendar today = AgeGateUtils.today();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH);
        day = today.get(Calendar.DAY_OF_MONTH);

        datePicker.init(year, month, day, this);  // Set onDateChanged listener
        datePicker.setMaxDate(today.getTimeInMillis()); // Prevent future dates
    }

    private void setupTerms() {
        textTerms.setMovementMethod(new CustomLinkMovementMethod(systemUtils));
        
        Spanned formattedText = Html.fromHtml(getString(R.string.terms_privacy));
        textTerms.setText(formattedText);
    }    

    /**
     * Does nothing for a missing, finishing or destroyed activity. Cancellation is turned off here
     * and again on the built AlertDialog, so back presses and outside taps do not close the gate.
     */
    public static void show(FragmentActivity activity, OnAgeGateDismissedListener listener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        AgeGateFragment fragment = new AgeGateFragment();
        fragment.listener = listener;
        fragment.setCancelable(false);

        FragmentManager manager = activity.getSupportFragmentManager();
        String tag = "age_Gate";
            manager.beginTransaction()
                    .add(fragment, tag)
                    .commitAllowingStateLoss();
    }

    /**
     * A pick equal to today is reported by isFutureDate, so the toast shows and nothing is saved;
     * any other past date goes to the 18-year check, which picks one of the two outcomes.
     */
    private void validateAge() {
        // Check future date first
        if (AgeGateUtils.isFutureDate(year, month, day)) {
            Toast.makeText(requireContext(), R.string.future_date_warning, Toast.LENGTH_SHORT).show();
            return;
        }

        if (AgeGateUtils.isAgeValid(year, month, day)) {
            onAgeValid();
        } else {
            onAgeInvalid();
        }
    }

    /**
     * Order matters: the views are found before the setup methods use them, and the lock check
     * runs last so onAgeInvalid hides views that are already set up.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View dialogView = inflater.inflate(R.layout.fragment_age_gate, null);

        textTitle = dialogView.findViewById(R.id.textTitle);
        textDescription = dialogView.findViewById(R.id.textDescription);
        datePicker = dialogView.findViewById(R.id.datePicker);
        buttonConfirm = dialogView.findViewById(R.id.buttonConfirm);
        textTerms = dialogView.findViewById(R.id.textTerms);
        
        systemUtils = new AndroidSystemUtils(getActivity());

        setupPicker();
        setupButton();
        setupTerms();
        
        if (AgeGateUtils.isAgeLocked(getContext()))
            onAgeInvalid();

        return new AlertDialog.Builder(requireActivity())
                .setView(dialogView)
                .setCancelable(false)
                .create();
    }

    /**
     * Example: moving only the year sets one flag and the button stays off; moving the month next
     * makes two and enables it. Within one dialog the flags never reset, so the button stays on
     * even if the date returns to today.
     */
    @Override
    public void onDateChanged(DatePicker view, int newYear, int newMonth, int newDay) {
        // Mark each field as touched when the date changes
        if (year != newYear) yearChanged = true;
        if (month != newMonth) monthChanged = true;
        if (day != newDay) dayChanged = true;

        // Update current values
        year = newYear;
        month = newMonth;
        day = newDay;

        // Enable button once at least two fields have been changed
        int changedFields = (yearChanged ? 1 : 0) + (monthChanged ? 1 : 0) + (dayChanged ? 1 : 0);

        if (changedFields < 2)
            return;

        buttonConfirm.setEnabled(true);
    }
}
