/*
 * Builds and shows the app's AlertDialogs for profiles, passwords, privacy consent, logout and
 * debug settings, each from a static method given the calling Context or Activity. The button
 * handlers do the follow-up work: they save Person and QuestionResult records through
 * ActiveAndroid, run the password and logout tasks with progress and AppMsg feedback, write
 * preferences through PreferenceClass, and start the next activity. Where a screen differs by
 * device, the boolean resource portrait_only picks between the phone and tablet activities.
 * Callers hear of results through the two nested listener interfaces or a DialogInterface listener
 * they pass in.
 */
package uk.co.weldevan.momenta.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.devspark.appmsg.AppMsg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.weldevan.momenta.MomentaApplication;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.activities.ActivityHome;
import uk.co.weldevan.momenta.activities.ActivityLogin;
import uk.co.weldevan.momenta.activities.ActivityPrivacy;
import uk.co.weldevan.momenta.activities.ActivityQuestionnairePager;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.model.QuestionResult;
import uk.co.weldevan.momenta.tablet.ActivityTabHome;
import uk.co.weldevan.momenta.tablet.ActivityTabPrivicyPolicy;
import uk.co.weldevan.momenta.tablet.ActivityTabProfileCreation;
import uk.co.weldevan.momenta.tasks.ChangePasswordTask;
import uk.co.weldevan.momenta.tasks.LogoutTask;
import uk.co.weldevan.momenta.tasks.ResetPasswordTask;
import uk.co.weldevan.momenta.widgets.CFEditText;
import uk.co.weldevan.momenta.widgets.CustomProgressDialog;

public class DialogUtils {

    private static final String TAG = DialogUtils.class.getSimpleName();

    public static void showNewProfileDialog(final Activity context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.profile_new_person_title);

        View body = LayoutInflater.from(context).inflate(R.layout.dialog_create_profile, null, false);
        final CFEditText dialogEditText = (CFEditText) body.findViewById(R.id.name_to_profile_edit);

        builder.setView(body);

        builder.setPositiveButton(R.string.dialog_create, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // All of the create work sits behind the by_pass_both_names resource flag; with it
                // false, pressing create only closes the dialog.
                if(context.getResources().getBoolean(R.bool.by_pass_both_names)) {

                    String names = dialogEditText.getText().toString();
                    String username = PreferenceClass.getUserName(context);

                    // isEmpty does not trim, so text made only of spaces passes this check and
                    // reaches the lookup below as an empty name after trim().
                    if (TextUtils.isEmpty(names)) {
                        AppMsg.makeText(context, "Require First and Last names with spaces in between", AppMsg.STYLE_ALERT).show();
                    } else {

                        // The existence check is given the logged-in username and the trimmed
                        // name; on a match only the name-exists dialog is shown and nothing is
                        // saved.
                        if (AAUtils.checkNameExists(username, names.trim())) {
                            showNameExistsDialog(context);
                        } else {
                            MomentaApplication.setFirst_last_name(dialogEditText.getText().toString());
                            Person person = new Person();
                            person.setFname(names.trim());

                            // create date profiled
                            String dateFormat = "dd-MMM-yyyy";
                            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
                            // The date is stored as text: a two-digit day, the month abbreviation
                            // in the device's default locale and a four-digit year, joined by
                            // hyphens.
                            person.date = sdf.format(Calendar.getInstance().getTime());
                            person.username = PreferenceClass.getUserName(context);
                            // The person is saved before the QuestionResult so that the result
                            // points at a stored row, and so that getId() has a value to pass on
                            // as personId.
                            person.save();

                            QuestionResult questionResult = new QuestionResult();
                            questionResult.person = person;
                            questionResult.save();

                            dialogEditText.setText("");

                            // The new row's id goes to whichever profile screen
                            // startProfileCreation picks.
                            startProfileCreation(context, person.getId());

                            dialogInterface.dismiss();
                        }
                    }
                }

                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Phone builds (portrait_only true) open the questionnaire pager with only personId, while
     * tablet builds open the profile creation screen with isFirstPage set to true as well.
     */
    private static void startProfileCreation(Activity context, Long personID) {
        if(context.getResources().getBoolean(R.bool.portrait_only)) {
            context.startActivity(new Intent(context, ActivityQuestionnairePager.class).putExtra("personId", personID));
        } else {
            Intent intent = new Intent(context, ActivityTabProfileCreation.class);
            intent.putExtra("isFirstPage", true);
            intent.putExtra("personId", personID);
            context.startActivity(intent);
        }
    }

    public static void showChangePasswordDialog(final Activity context) {

        AlertDialog.Builder changePasswordDialog = new AlertDialog.Builder(context);
        changePasswordDialog.setTitle(R.string.dialog_change_password_title);

        final View body = LayoutInflater.from(context).inflate(R.layout.dialog_change_password, null, false);
        final CFEditText emailAddressInputView = (CFEditText) body.findViewById(R.id.dialog_change_password_email);
        final CFEditText oldPasswordInputView = (CFEditText) body.findViewById(R.id.dialog_change_password_old_password);
        final CFEditText newPasswordInputView = (CFEditText) body.findViewById(R.id.dialog_change_password_new_password);
        final CFEditText newPasswordConfirmInputView = (CFEditText) body.findViewById(R.id.dialog_change_password_new_password_confirm);

        changePasswordDialog.setView(body);

        changePasswordDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }

        });

        changePasswordDialog.setPositiveButton(R.string.change_password, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The dialog is dismissed before its fields are read; the views keep their text,
                // so the values below are still what the user typed.
                dialogInterface.dismiss();

                String oldPassword = oldPasswordInputView.getText().toString();
                String newPassword = newPasswordInputView.getText().toString();
                String newPasswordConfirm = newPasswordConfirmInputView.getText().toString();
                String emailAddress = emailAddressInputView.getText().toString();

                // All four fields filled with equal new passwords starts the request. Email "a",
                // old "b", new "x" and confirm "y" fail here and land in the mismatch branch. A
                // blank email or old password lands in the last branch, whatever the new passwords
                // hold.
                if(!TextUtils.isEmpty(emailAddress) && !TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(newPasswordConfirm) && newPassword.equals(newPasswordConfirm)) {
                    // try change password.
                    new ChangePasswordTask(context, emailAddress, oldPassword, newPassword) {

                        @Override
                        protected void onPreExecute() {
                            // The progress dialog is shown here and hidden by the same call with
                            // false at the start of onPostExecute, so it closes on every outcome,
                            // including a null result.
                            CustomProgressDialog.show(context, true, "", "");
                        }

                        @Override
                        protected void onPostExecute(JSONObject result) {

                            CustomProgressDialog.show(context, false, "", "");

                            if(result != null) {

                                try {
                                    Log.d(TAG, result.toString(1));
                                    // A result of 1 means success. Any other value is expected to
                                    // come with an errors array whose first entry is shown. A
                                    // missing key or an empty array throws a JSONException, which
                                    // is caught below and only logged, so the user then sees no
                                    // message.
                                    int changeResult = result.getInt("result");

                                    if(changeResult == 1) {
                                        // change password was successful
                                        AppMsg.makeText(context, R.string.crouton_change_password_successful, AppMsg.STYLE_CONFIRM).show();
                                    } else {
                                        JSONArray errorArray = result.getJSONArray("errors");
                                        // show message to user!!
                                        AppMsg.makeText(context, errorArray.get(0).toString(), AppMsg.STYLE_ALERT).show();
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error:", e);
                                }

                            } else {
                                // A null result from the task gets a logged error and an alert
                                // message.
                                Log.e(TAG, "Error resetting password...");
                                AppMsg.makeText(context, R.string.crouton_error_resetting_password, AppMsg.STYLE_ALERT).show();
                            }
                        }

                    }.execute();


                } else if(!TextUtils.isEmpty(emailAddress) && !TextUtils.isEmpty(oldPassword)) { // email and old password is valid but confirm is invalid.
                    if(TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(newPasswordConfirm)) {
                        AppMsg.makeText(context, R.string.crouton_invalid_new_password_confirm, AppMsg.STYLE_ALERT).show();
                    }
                    else if((!TextUtils.isEmpty(newPassword) & !TextUtils.isEmpty(newPasswordConfirm)) && (!newPassword.equals(newPasswordConfirm))) {
                        AppMsg.makeText(context, R.string.crouton_new_passwords_missmatch, AppMsg.STYLE_ALERT).show();
                    }
                } else {
                    AppMsg.makeText(context, R.string.crouton_email_current_password_invalid, AppMsg.STYLE_ALERT).show();
                }
            }

        });

        changePasswordDialog.create().show();
    }

    public static void showResetPasswordDialog(final Activity context) {

        AlertDialog.Builder resetPasswordDialog = new AlertDialog.Builder(context);
        resetPasswordDialog.setTitle(R.string.dialog_reset_password_title);

        final View body = LayoutInflater.from(context).inflate(R.layout.dialog_password_reset, null, false);
        final CFEditText emailAddressInputView = (CFEditText) body.findViewById(R.id.dialog_password_reset_email);

        resetPasswordDialog.setView(body);

        resetPasswordDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        resetPasswordDialog.setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The email text is handed to the task as typed, with no emptiness check or trim
                // here.
                dialogInterface.dismiss();

                new ResetPasswordTask(context, emailAddressInputView.getText().toString()) {

                    @Override
                    protected void onPreExecute() {
                        CustomProgressDialog.show(context, true, "", "");
                    }

                    @Override
                    protected void onPostExecute(JSONObject result) {

                        CustomProgressDialog.show(context, false, "", "");

                        if(result != null) {

                            try {

                                Log.d(TAG, result.toString(1));
                                // This follows the same contract as the change-password response:
                                // 1 is success, otherwise the first entry of "errors" is shown,
                                // and parse failures are only logged.
                                int resetResult = result.getInt("result");

                                if(resetResult == 1) {
                                    // reset password was successful!!!
                                    AppMsg.makeText(context, R.string.crouton_password_reset_successful, AppMsg.STYLE_CONFIRM).show();
                                } else {
                                    JSONArray errorArray = result.getJSONArray("errors");
                                    // show message to user!!
                                    AppMsg.makeText(context, errorArray.get(0).toString(), AppMsg.STYLE_ALERT).show();
                                }

                            } catch (Exception e) {
                                Log.e(TAG, "Error:", e);
                            }

                        } else {
                            Log.e(TAG, "Error resetting password...");
                            AppMsg.makeText(context, R.string.crouton_error_resetting_password, AppMsg.STYLE_ALERT).show();
                        }

                    }

                }.execute();

            }

        });

        resetPasswordDialog.create().show();
    }

    public static void showUnableToProfileDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_cannot_profile_title);
        builder.setMessage(R.string.dialog_cannot_profile_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.create().show();
    }

    public static void showChangeNameDialog(Context context, Long personId, final OnPersonNameChangedListener listener) {
        // The person is loaded once when the dialog opens, and the click handler edits and saves
        // that same instance.
        final Person person = AAUtils.getPerson(personId);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.change_name);

        View body = LayoutInflater.from(context).inflate(R.layout.dialog_change_name, null, false);
        final CFEditText dialogEditText = (CFEditText) body.findViewById(R.id.dialog_change_name_box);
        dialogEditText.setText(person.getFname());

        builder.setView(body);

        builder.setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String newName = dialogEditText.getText().toString();
                Person existing = new Select().from(Person.class).where("FirstName = ?", newName).executeSingle();

                // An empty field leaves the record untouched and the listener uncalled. Otherwise
                // the trimmed name is saved with no duplicate check, and then the listener is
                // told.
                if (!TextUtils.isEmpty(newName)) {
                    person.setFname(newName.trim());
                    person.save();
                    if(listener != null) {
                        listener.onPersonNameChanged();
                    }
                }
                dialogInterface.dismiss();

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // cancel() also fires any cancel listener; none is set on this builder, so it acts
                // like dismiss().
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Like showChangeNameDialog, but it refuses a name already used by another person, with
     * surrounding spaces trimmed. Cancelling is disabled, so the only way out is a valid change.
     */
    public static void showRenameDialog(Context context, Person person, final OnPersonNameChangedListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.change_existing_name);
        View body = LayoutInflater.from(context).inflate(R.layout.dialog_change_name, null, false);

        final CFEditText dialogEditText = (CFEditText) body.findViewById(R.id.dialog_change_name_box);
        dialogEditText.setText(person.getFname());
        builder.setView(body);

        builder.setCancelable(false);
        // A positive button must be registered for getButton to return it after show(). This no-op
        // listener is replaced below, and the View listener that replaces it does not dismiss the
        // dialog on its own.
        builder.setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Replace the button handler after show() so the dialog stays open while the name is taken
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                String newName = dialogEditText.getText().toString().trim();
                // Other records with the same FirstName are matched across all users, not just the
                // current one. The person itself is excluded by its local Id.
                Person existing = new Select().from(Person.class).where("FirstName = ? and Id != ?", newName, person.getId()).executeSingle();

                if (existing != null) {
                    Toast.makeText(context, R.string.existing_name, Toast.LENGTH_SHORT).show();
                } else
                {
                    // An empty trimmed name closes the dialog without saving, as long as no other
                    // person is stored with an empty FirstName; if one is, the toast shows and the
                    // dialog stays open.
                    if (!TextUtils.isEmpty(newName)) {
                        person.setFname(newName.trim());
                        person.save();
                        if (listener != null) {
                            listener.onPersonNameChanged();
                        }
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    public static void showPrivacyPolicyDialog(final Context context, final String username) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_privacy_policy_title);
        builder.setMessage(R.string.dialog_privacy_policy_message);
        // Accept records the login event, stores acceptance and opens the home screen for the
        // device type. AlertDialog closes itself on any button click, so no dismiss is needed
        // here.
        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                FlurryHelper.trackLogin(context, username);
                PreferenceClass.setAcceptedPrivacy(context, true);

                if(context.getResources().getBoolean(R.bool.portrait_only)) {
                    context.startActivity(new Intent(context, ActivityHome.class));
                } else {
                    context.startActivity(new Intent(context, ActivityTabHome.class));
                }
            }
        });
        builder.setNegativeButton(R.string.don_t_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                PreferenceClass.setAcceptedPrivacy(context, false);
                PreferenceClass.setUserToken(context, "");
                dialog.dismiss();
            }
        });
        // View opens the full policy screen for the device type. The dialog still closes on this
        // click, and acceptance and the token are left as they were.
        builder.setNeutralButton(R.string.view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if(context.getResources().getBoolean(R.bool.portrait_only)) {
                    context.startActivity(new Intent(context, ActivityPrivacy.class));
                } else {
                    context.startActivity(new Intent(context, ActivityTabPrivicyPolicy.class));
                }
            }
        });
        // Back or a touch outside comes here instead of the negative button and does the same
        // reset, so refusing by either route leaves acceptance false and the token empty.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PreferenceClass.setAcceptedPrivacy(context, false);
                PreferenceClass.setUserToken(context, "");
            }
        });
        builder.create().show();
    }

    public static void showNameExistsDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_name_exists_title);
        builder.setMessage(R.string.dialog_name_exists_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public static void showConfirmLogoutDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_logout_confirm_title);
        builder.setMessage(R.string.dialog_logout_confirm_message);
        builder.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The token and username are read as constructor arguments before
                // PreferenceClass.logout runs below, so the server request is built from the
                // pre-logout values. The task runs in the background and its result is only
                // logged.
                new LogoutTask(context, PreferenceClass.getUserToken(context), PreferenceClass.getUserName(context)) {
                    @Override
                    protected void onPostExecute(JSONObject result) {
                        if(result != null) {
                            Log.d(TAG, result.toString());
                        } else {
                            Log.e(TAG, "Error with Logout request to server");
                        }
                    }
                }.execute();

                // The local logout and the move to the login screen happen at once and do not wait
                // for the server reply. FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an
                // existing login screen in the task and brings that screen to the front.
                PreferenceClass.logout(context);
                ActivityLogin.FINISH_ACTIVITY = false;
                Intent intent = new Intent(context, ActivityLogin.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * AlertDialog.Builder accepts a null listener, in which case OK just closes the dialog.
     */
    public static void showDebugDISCResultDialog(Context context, String discResult, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_debug_disc_result_title);
        builder.setMessage(discResult);
        builder.setPositiveButton(R.string.ok, listener);
        builder.create().show();
    }

    /**
     * Receives the value from the debug scale dialog, already shifted by 60 and clamped to the
     * range 0 to 120.
     */
    public static interface OnScaleInputListener {
        public void onScaleInputted(Integer value);
    }

    public static void showDebugScaleInputDialog(Context context, final OnScaleInputListener listener) {

        // Outside debug mode nothing is shown and the listener is never called.
        if(PreferenceClass.inDebugMode(context)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.dialog_debug_scale_input_title);

            View body = LayoutInflater.from(context).inflate(R.layout.dialog_scale_input, null, false);
            final EditText inputBox = (EditText) body.findViewById(R.id.dialog_scale_input_box);

            builder.setView(body);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String inputValue = inputBox.getText().toString();
                    // Text that is not a whole number, such as "-" or "1.5", is ignored.
                    if (inputValue.trim().matches("-?\\d+")) {
                        Integer value = Integer.valueOf(inputValue.trim());
                        // The input is shifted by 60 and then clamped. "-70" gives -10 and then 0,
                        // "30" gives 90, and "75" gives 135 and then 120, so typed values from -60
                        // to 60 map onto 0 to 120 in order.
                        value += 60;

                        if(value < 0) {
                            value = 0;
                        } else if(value > 120) {
                            value = 120;
                        }

                        listener.onScaleInputted(value);

                    }
                }
            });

            builder.create().show();
        }
    }

    public static void showEnableDebugModeDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_debug_mode_title);
        builder.setMessage(R.string.dialog_debug_mode_message);
        // Enable is the only path that turns debug mode on; Disable and any cancel, such as the
        // back key, both turn it off.
        builder.setPositiveButton(R.string.enable, new EnableDebugModeClickListener(context));
        builder.setNegativeButton(R.string.disable, new DisableDebugModeClickListener(context));
        builder.setOnCancelListener(new DisableDebugModeCancelListener(context));
        builder.create().show();
    }

    public static void showAdjustableProfileDialog(Context context, DialogInterface.OnClickListener posListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dialog_adjustable_title));
        builder.setMessage(context.getString(R.string.dialog_adjustable_message));
        builder.setPositiveButton(context.getString(R.string.ok), posListener);
        // With cancelling disabled, back and outside touches are ignored, so the OK button running
        // posListener is the only way to close the dialog.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Called after a rename has been saved, and not when the name was left empty or the dialog was
     * cancelled.
     */
    public static interface OnPersonNameChangedListener {
        public void onPersonNameChanged();
    }
}
