/*
 * Shows a feedback form and sends it through FeedbackViewModel, switching between the form, a
 * progress view and a success view as the request moves on. onCreate wires every input, the
 * checkbox and the submit button to the view model's LiveData fields and observes them back.
 * Validation errors are written into the view model, then shown on the fields by observers, and
 * cleared again by debounced text-change streams. The submit button is enabled only when both a
 * captcha token and privacy consent are present. On first launch with an empty email, a Google
 * account picker is offered to fill in the address.
 */
package ua.in.citybus.feedback;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import app.util.AppPreferences;
import app.util.UiUtils;

import com.google.android.gms.common.AccountPicker;

import java.util.concurrent.TimeUnit;

public class FeedbackActivity extends AppCompatActivity {
    private View formView;
    private View progressView;
    private View successView;
    private EditText nameInput;
    private EditText emailInput;
    private EditText textInput;
    private FeedbackViewModel viewModel;
    private CheckBox agreeCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate and setContentView so the inflated views pick
        // up the alternate theme.
        if (AppPreferences.getAppStyle() == 1) setTheme(StyleRes.alternateTheme);
        super.onCreate(savedInstanceState);
        // Turns off system window fitting so the layout draws under the system bars; the insets
        // listener below then supplies all the padding.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(LayoutRes.activityFeedback);

        Toolbar toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View toolbarParent = (View) toolbar.getParent();
        formView = findViewById(IdRes.feedbackForm);
        // Splits the insets: horizontal system-bar padding goes on the root, the top inset goes on
        // the toolbar's parent, and the bottom inset goes on the form. Returning CONSUMED stops
        // child views from applying the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(IdRes.root), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets navigationBarsInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                Insets allInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
                if (systemBarsInsets.bottom > 0) {
                    // dark status bar icons unless night mode is on
                    boolean expectedContrast = (getResources().getConfiguration().uiMode
                            & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES;
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                            .setAppearanceLightStatusBars(expectedContrast);
                }
                v.setPadding(systemBarsInsets.left, 0, systemBarsInsets.right, 0);
                // The bottom value copies the root's bottom padding, which the line above has just
                // set to 0.
                toolbarParent.setPadding(navigationBarsInsets.left, systemBarsInsets.top, navigationBarsInsets.right, v.getPaddingBottom());
                // Combining systemBars and ime takes the larger inset on each side, so with a 48px
                // navigation bar and a 300px keyboard the form gets 300px bottom padding and stays
                // above the keyboard.
                formView.setPadding(navigationBarsInsets.left, 0, navigationBarsInsets.right, allInsets.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
        });
        // The view model outlives configuration changes, so the status, the captcha and the error
        // values survive rotation.
        viewModel = new ViewModelProvider(this).get(FeedbackViewModel.class);
        progressView = findViewById(IdRes.progress);
        successView = findViewById(IdRes.success);
        nameInput = findViewById(IdRes.name);
        // The name is prefilled only when the field is empty, so text restored by the framework is
        // not overwritten.
        if (TextUtils.isEmpty(nameInput.getText().toString()))
            nameInput.setText(AppPreferences.getUserName());
        emailInput = findViewById(IdRes.email);
        textInput = findViewById(IdRes.message);
        agreeCheckBox = findViewById(IdRes.privacyCheckBox);
        agreeCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        // In the target country consent is given up front; INVISIBLE keeps the checkbox's layout
        // space, and the submit button then waits only for the captcha.
        if (UiUtils.isTargetCountry(this)) {
            agreeCheckBox.setVisibility(View.INVISIBLE);
            agreeCheckBox.setChecked(true);
            viewModel.privacyAccepted.setValue(true);
        }
        setupListeners();
        View submitButton = findViewById(IdRes.sendButton);
        submitButton.setOnClickListener(v -> onSubmitClick(v));
        View messageView = findViewById(IdRes.captchaStatus);
        // Drives which of the three panels is visible.
        viewModel.status.observe(this, status -> onStatusChanged(status));
        viewModel.message.observe(this, message -> showToast(message));
        // The captcha and consent observers each recompute the button state and read the other
        // value's current state, so whichever changes last decides.
        viewModel.captcha.observe(this, token -> updateButtons(messageView, submitButton, token));
        viewModel.privacyAccepted.observe(this, privacyAccepted -> updateSubmitEnabled(submitButton, privacyAccepted));
        viewModel.nameError.observe(this, message -> showNameError(message));
        viewModel.emailError.observe(this, message -> showEmailError(message));
        viewModel.textError.observe(this, message -> showTextError(message));

        // The picker is offered only on first creation, not after recreation. Request code 1 is
        // checked again in onActivityResult. If no activity can handle it, the user simply types
        // the email.
        if (savedInstanceState == null && TextUtils.isEmpty(emailInput.getText().toString())) {
            try {
                Intent accountPicker = AccountPicker.newChooseAccountIntent(null, null,
                        new String[]{"com.google"}, false, null, null, null, null);
                startActivityForResult(accountPicker, 1);
            } catch (ActivityNotFoundException ignored) {

            }
        }

    }

    /**
     * Status 0 is idle, 1 is sending, 200 is accepted, 400 is rejected and 500 is a request error.
     * Case 500 queues the server-error toast and then falls through to 400 to show the form again.
     */
    private void onStatusChanged(Integer status) {
        switch (status) {
            case 0:
                setFormVisible(true);
                setProgressVisible(false);
                setSuccessVisible(false);
                break;
            case 500:
                viewModel.message.setValue(getString(StringRes.errorServer));
            case 400:
                setFormVisible(true);
                setProgressVisible(false);
                setSuccessVisible(false);
                break;
            case 1:
                setFormVisible(false);
                setProgressVisible(true);
                setSuccessVisible(false);
                break;
            case 200:
                setFormVisible(false);
                setProgressVisible(false);
                setSuccessVisible(true);
                break;
        }
    }

    private void onSubmitClick(View v) {
        submitFeedback();
    }

    /**
     * Fields are checked in order and the method stops at the first failure, so only one field
     * error is set per attempt. Only the message is trimmed, so a message of "   " fails while a
     * name of spaces passes.
     */
    private boolean validateInputs(String name, String email, String message) {
        if (TextUtils.isEmpty(name)) {
            viewModel.nameError.setValue(getString(StringRes.errorFieldRequired));
            return false;
        }
        if (TextUtils.isEmpty(email)) {
            viewModel.emailError.setValue(getString(StringRes.errorFieldRequired));
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            viewModel.emailError.setValue(getString(StringRes.errorInvalidEmail));
            return false;
        }
        if (TextUtils.isEmpty(message.trim())) {
            viewModel.textError.setValue(getString(StringRes.errorFieldRequired));
            return false;
        }
        return true;
    }

    private void submitFeedback() {
        String name = nameInput.getText().toString();
        String email = emailInput.getText().toString();
        String message = textInput.getText().toString();
        if (validateInputs(name, email, message)) viewModel.submit(name, email, message);
    }

    /**
     * For each field, once typing pauses for one second, the error is cleared if the field is
     * non-empty or no error is set. Stream errors are swallowed. Because debounce emits on a
     * background scheduler, observeOn switches back to the main thread before LiveData.setValue is
     * called.
     */
    private void setupListeners() {
        disposables.add(com.jakewharton.rxbinding3.widget.RxTextView.textChanges(nameInput)
                .map(CharSequence::toString)
                .debounce(1, TimeUnit.SECONDS)
                .filter(name -> isNameValid(name))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        name -> clearNameError(name),
                        t -> {}
                )
        );
        disposables.add(com.jakewharton.rxbinding3.widget.RxTextView.textChanges(emailInput)
                .map(CharSequence::toString)
                .debounce(1, TimeUnit.SECONDS)
                .filter(email -> isEmailValid(email))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        email -> clearEmailError(email),
                        t -> {}
                )
        );
        disposables.add(com.jakewharton.rxbinding3.widget.RxTextView.textChanges(textInput)
                .map(CharSequence::toString)
                .debounce(1, TimeUnit.SECONDS)
                .filter(text -> isTextValid(text))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        text -> clearTextError(text),
                        t -> {}
                )
        );

        // Uses a click listener rather than a change listener, so only user taps update consent in
        // the view model.
        agreeCheckBox.setOnClickListener(this::onAgreeToggled);
    }

    /**
     * With a "required" error shown, typing "A" passes this filter after the pause and the error
     * is cleared. Emptying the field while the error is shown is filtered out, so the error stays.
     */
    private boolean isNameValid(String name) {
        return !TextUtils.isEmpty(name) || viewModel.nameError.getValue() == null;
    }

    private void clearNameError(String name) {
        viewModel.nameError.setValue(null);
    }

    private boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) || viewModel.emailError.getValue() == null;
    }

    private void clearEmailError(String email) {
        viewModel.emailError.setValue(null);
    }

    private boolean isTextValid(String message) {
        return !TextUtils.isEmpty(message) || viewModel.textError.getValue() == null;
    }

    private void clearTextError(String message) {
        viewModel.textError.setValue(null);
    }

    private void onAgreeToggled(View v) {
        viewModel.privacyAccepted.setValue(agreeCheckBox.isChecked());
    }

    /**
     * A null message removes the field error; focus moves only when an error is actually set.
     */
    private void showNameError(String message) {
        nameInput.setError(message);
        if (message != null) nameInput.requestFocus();
    }

    private void showEmailError(String message) {
        emailInput.setError(message);
        if (message != null) emailInput.requestFocus();
    }

    private void showTextError(String message) {
        textInput.setError(message);
        if (message != null) textInput.requestFocus();
    }


    /**
     * The captcha hint stays visible until a token arrives. This reads the checkbox directly,
     * which the target-country branch checks in onCreate.
     */
    private void updateButtons(View messageView, View submitButton, String captcha) {
        messageView.setVisibility(captcha != null ? View.GONE : View.VISIBLE);
        submitButton.setEnabled(captcha != null && agreeCheckBox.isChecked());
    }

    private void updateSubmitEnabled(View submitButton, Boolean accepted) {
        submitButton.setEnabled(accepted && viewModel.captcha.getValue() != null);
    }

    /**
     * Resetting the message to null after showing it stops a re-observation, for example after
     * rotation, from showing the same toast again; that null emission is skipped here.
     */
    private void showToast(String message) {
        if (message != null) {
            UiUtils.showCenteredToast(this, message, Toast.LENGTH_SHORT);
            viewModel.message.setValue(null);
        }
    }

    /**
     * Holds the text-change subscriptions and is cleared in onDestroy so they don't outlive the
     * views they touch.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    private void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setFormVisible(boolean visible) {
        formView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setSuccessVisible(boolean visible) {
        successView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent userData) {
        if (requestCode == 1
                && resultCode == RESULT_OK
                && userData != null) {
            // "authAccount" is the account-name extra returned by the account picker, which is the
            // chosen address.
            String email = userData.getStringExtra("authAccount");
            emailInput.setText(email);
        }
        super.onActivityResult(requestCode, resultCode, userData);
    }
}
