/*
 * Login screen fragment that picks its layout from the portrait_only boolean resource. On phones
 * it builds a two-page FlipView whose adapter inflates the login form and an options page; on
 * tablets one layout holds both. Both layouts bind the same fields and send every button through
 * the one onClick switch. Logging in runs LoginTask when a connection exists, or checks a 72-hour
 * window since the last recorded login when offline, and both paths end in showHomeScreen, which
 * first requires privacy-policy acceptance. Saved credentials are written back into the form on
 * every resume.
 */
package uk.co.weldevan.momenta.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.nineoldandroids.view.ViewHelper;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import se.emilsjolander.flipview.FlipView;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.activities.ActivityHome;
import uk.co.weldevan.momenta.activities.ActivityPrivacy;
import uk.co.weldevan.momenta.tablet.ActivityTabHome;
import uk.co.weldevan.momenta.tablet.ActivityTabPrivicyPolicy;
import uk.co.weldevan.momenta.tablet.ActivityTabTermsConds;
import uk.co.weldevan.momenta.tasks.LoginTask;
import uk.co.weldevan.momenta.utils.AppMsgHelper;
import uk.co.weldevan.momenta.utils.DialogUtils;
import uk.co.weldevan.momenta.utils.EncryptionUtils;
import uk.co.weldevan.momenta.utils.FlurryHelper;
import uk.co.weldevan.momenta.utils.PreferenceClass;
import uk.co.weldevan.momenta.utils.Utils;
import uk.co.weldevan.momenta.widgets.CFEditText;
import uk.co.weldevan.momenta.widgets.CFTextView;

/**
 * Implements View.OnClickListener so each button on either layout can register this fragment and
 * be told apart by view id in onClick.
 */
public class FragmentLogin extends SherlockFragment implements View.OnClickListener{

    /**
     * Adapter for the two phone pages; set only on the phone path.
     */
    private FlipAdapter mAdapter;

    /**
     * Set by setupPhone on phones; flipBackToLogin and the page-0 question-mark button read it.
     */
    private FlipView mFlipView;

    private String TAG = FragmentLogin.class.getSimpleName();

    /**
     * Username and password fields are assigned by initLoginPage1 (page 0 of the flip adapter) or
     * by initTablet. onResume, showHomeScreen and the login click all read them, so they must be
     * bound before those run.
     */
    private EditText userName;

    private EditText passWord;

    /**
     * Each init method hides both header texts. On phones, whichever page was inflated last holds
     * these references, because each getView call reassigns them.
     */
    private CFTextView textViewOne;

    private CFTextView textViewTwo;

    private View buttonView;

    private ImageView questionMarkButton;

    /**
     * Option buttons: on phones they sit on page 1, on tablets on the single layout.
     */
    private View mTermsButton;
    private View mChangePasswordButton;
    private View mForgotPasswordButton;
    private View mPrivacyButton;
    private View mRegisterButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // portrait_only chooses the device mode here and in several later methods: true means the
        // phone flip layout, false the tablet layout.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            view = inflater.inflate(R.layout.fragment_login_flipper, container, false);
            setupPhone(view);
        } else {
            view =  inflater.inflate(R.layout.fragment_login, container, false);
            initTablet(view);
        }

        return view;
    }

    public void onResume() {
        super.onResume();
        // Every resume replaces whatever is typed with the saved username and password.
        userName.setText(PreferenceClass.getUserName(getSherlockActivity()));
        passWord.setText(PreferenceClass.getPassword(getSherlockActivity()));

        // With a saved user token but no recorded privacy acceptance, the policy dialog appears
        // again on each resume, using the username now in the field.
        if (!TextUtils.isEmpty(PreferenceClass.getUserToken(getSherlockActivity())) &&
                !PreferenceClass.hasAcceptedPrivacy(getSherlockActivity())) {
            DialogUtils.showPrivacyPolicyDialog(getSherlockActivity(), userName.getText().toString());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the phone layout gets the flip hint message.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            AppMsgHelper.showHint(getSherlockActivity(), R.string.hint_flip_login);
        }
    }

    /**
     * Builds the phone FlipView. The form fields are bound later, when the adapter's getView
     * inflates each page and calls initLoginPage1 or initLoginPage2, not here.
     */
    private void setupPhone(View view) {
        mAdapter = new FlipAdapter(getSherlockActivity());

        mFlipView = (FlipView) view.findViewById(R.id.flipView);
        mFlipView.setAdapter(mAdapter);
        mFlipView.setOnFlipListener(new FlipView.OnFlipListener(){
            @Override
            public void onFlippedToPage(FlipView v, int position, long id) {
            }
        });

        // peakNext(true) is called only when no user token is saved; users who have a token skip
        // it.
        if (TextUtils.isEmpty(PreferenceClass.getUserToken(getSherlockActivity()))) {
            mFlipView.peakNext(true);
        }

    }

    /**
     * Binds page 0: the login form, the login button sent to onClick, and a corner question-mark
     * button that flips mFlipView to page 1.
     */
    private void initLoginPage1(View view) {
        textViewOne = (CFTextView) view.findViewById(R.id.header_text);
        textViewTwo = (CFTextView) view.findViewById(R.id.header_text_two);

        textViewOne.setVisibility(View.GONE);
        textViewTwo.setVisibility(View.GONE);

        buttonView = view.findViewById(R.id.login_button);
        userName = (EditText) view.findViewById(R.id.username_edit);

        questionMarkButton = (ImageView) view.findViewById(R.id.fragment_login_corner_question);
        questionMarkButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mFlipView.smoothFlipTo(1);
            }
        });

        passWord = (EditText) view.findViewById(R.id.password_edit);
        buttonView.setOnClickListener(this);
    }

    /**
     * Binds page 1, whose five option buttons all go to onClick; the register button is expected
     * to exist in this layout.
     */
    private void initLoginPage2(View view) {
        textViewOne = (CFTextView) view.findViewById(R.id.header_text);
        textViewTwo = (CFTextView) view.findViewById(R.id.header_text_two);

        textViewOne.setVisibility(View.GONE);
        textViewTwo.setVisibility(View.GONE);

        mTermsButton = view.findViewById(R.id.view_term_and_condition);
        mChangePasswordButton = view.findViewById(R.id.change_password_button);
        mForgotPasswordButton = view.findViewById(R.id.reset_password);
        mPrivacyButton = view.findViewById(R.id.view_privacy_policy);
        mRegisterButton = view.findViewById(R.id.register_button);

        mChangePasswordButton.setOnClickListener(this);
        mTermsButton.setOnClickListener(this);
        mForgotPasswordButton.setOnClickListener(this);
        mPrivacyButton.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);
    }

    /**
     * Binds the tablet layout, where the form and the option buttons share one view.
     */
    private void initTablet(View view) {
        textViewOne = (CFTextView) view.findViewById(R.id.header_text);
        textViewTwo = (CFTextView) view.findViewById(R.id.header_text_two);

        textViewOne.setVisibility(View.GONE);
        textViewTwo.setVisibility(View.GONE);

        mTermsButton = view.findViewById(R.id.view_term_and_condition);
        mChangePasswordButton = view.findViewById(R.id.change_password_button);
        mForgotPasswordButton = view.findViewById(R.id.reset_password);
        mPrivacyButton = view.findViewById(R.id.view_privacy_policy);
        mRegisterButton = view.findViewById(R.id.register_button);

        mChangePasswordButton.setOnClickListener(this);
        mTermsButton.setOnClickListener(this);
        mForgotPasswordButton.setOnClickListener(this);
        mPrivacyButton.setOnClickListener(this);

        // The register button may be absent from the tablet layout, so it is wired only when
        // found.
        if (mRegisterButton != null) {
            mRegisterButton.setOnClickListener(this);
        }

        buttonView = view.findViewById(R.id.login_button);
        userName = (EditText) view.findViewById(R.id.username_edit);
        passWord = (EditText) view.findViewById(R.id.password_edit);

        // Tilts the login button 5 degrees with the nineoldandroids helper.
        ViewHelper.setRotation(buttonView, 5);

        buttonView.setOnClickListener(this);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            mFlipView = (FlipView) view.findViewById(R.id.flipView);
        }
    }

    /**
     * Back handling. On phones, if the options page (index 1) is showing, it flips back to the
     * login page (index 0). In every other case, including tablets or a null FlipView, the host
     * activity finishes.
     */
    public void flipBackToLogin() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            if (mFlipView != null && mFlipView.getCurrentPage() == 1) {
                mFlipView.smoothFlipTo(0);
            }
            else {
                getSherlockActivity().finish();
            }
        }
        else {
            getSherlockActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                // Online, LoginTask gets the username and then the password. On completion, the
                // last-login time is stored before moving on, so a later offline attempt can
                // measure from it.
                if (Utils.hasConnection(getActivity())) {
                    new LoginTask(getSherlockActivity(), new LoginTask.OnLoginCompleteListener() {
                        @Override
                        public void onLoginComplete() {
                            PreferenceClass.setLastLogin(getActivity());
                            showHomeScreen();
                        }
                    }).execute(userName.getText().toString(), passWord.getText().toString());
                }
                else {
                    // Offline, entry is allowed only if the last stored login is under 72 hours
                    // old: 1000*60*60*72 = 259,200,000 ms. A login 80 hours ago gives 288,000,000
                    // ms, so nothing happens and no message is shown.
                    long lastLogin = PreferenceClass.getLastLogin(getActivity());
                    if (System.currentTimeMillis() - lastLogin < (1000 /* ms in s */ * 60 /* s in a min */ * 60 /* min in an hour */ * 72 /* how many hours we allow */)) {
                        showHomeScreen();
                    }
                }
                break;

            case R.id.change_password_button:
                DialogUtils.showChangePasswordDialog(getSherlockActivity());
                break;
            case R.id.reset_password:
                DialogUtils.showResetPasswordDialog(getSherlockActivity());
                break;
            case R.id.register_button:
                // The registration page opens in a browser only when a connection exists; offline,
                // the click does nothing.
                if (Utils.hasConnection(getActivity())) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.portal.example/Register.aspx"));
                    startActivity(browserIntent);
                }
                break;
            case R.id.view_term_and_condition:
                // Terms open only on tablets; on phones this case does nothing.
                if (!getResources().getBoolean(R.bool.portrait_only)) {
                    startActivity(new Intent(getSherlockActivity(),
                            ActivityTabTermsConds.class));
                }
                break;

            case R.id.view_privacy_policy:
                // The privacy policy opens the phone or tablet activity, depending on
                // portrait_only.
                if (getResources().getBoolean(R.bool.portrait_only)) {
                    startActivity(new Intent(getSherlockActivity(),
                            ActivityPrivacy.class));
                }
                else {
                    startActivity(new Intent(getSherlockActivity(),
                            ActivityTabPrivicyPolicy.class));
                }
                break;

        }
    }

    /**
     * Builds a registration dialog from its own layout. On OK, it reads five fields and calls
     * registerUser only if all are non-empty and the two passwords match; otherwise the dialog
     * closes and nothing is sent.
     */
    private void showRegisterDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_register_profile, null);

        builder.setView(v);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CFEditText emailEdit = (CFEditText) v.findViewById(R.id.username_edit);
                String email = emailEdit.getText().toString();

                CFEditText firstEdit = (CFEditText) v.findViewById(R.id.first_name_edit);
                String first = firstEdit.getText().toString();

                CFEditText lastEdit = (CFEditText) v.findViewById(R.id.last_name_edit);
                String last = lastEdit.getText().toString();

                CFEditText pwEdit = (CFEditText) v.findViewById(R.id.password_edit);
                String pw = pwEdit.getText().toString();

                CFEditText cpwEdit = (CFEditText) v.findViewById(R.id.confirm_password_edit);
                String cpw = cpwEdit.getText().toString();

                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(first) &&
                        !TextUtils.isEmpty(last) && !TextUtils.isEmpty(pw) &&
                        !TextUtils.isEmpty(cpw) && pw.equals(cpw)) {

                    registerUser(email, first, last, pw, cpw);
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);

        final AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Posts the registration form from an AsyncTask's background thread.
     */
    private void registerUser(final String email, final String first, final String last, final String pw, final String cpw) {
        AsyncTask<Integer, Integer, String> task = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... input) {
                InputStream is;
                String result = null;
                String url = "https://api.service.example/api/Registration/Register";
                try {
                        // One random IV is made per request, sent as key1, and reused to encrypt
                        // every user field in this request.
                        String randomIV = EncryptionUtils.generateRandomIV();

                    ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
                    nvps.add(new BasicNameValuePair("key1", randomIV));
                    nvps.add(new BasicNameValuePair("applicationId", "7"));
                    nvps.add(new BasicNameValuePair("email", EncryptionUtils.encryptToString(email, randomIV)));
                    // The email also serves as the username and is encrypted the same way.
                    nvps.add(new BasicNameValuePair("UserName", EncryptionUtils.encryptToString(email, randomIV)));
                    nvps.add(new BasicNameValuePair("PasswordToCreate", EncryptionUtils.encryptToString(pw, randomIV)));
                    nvps.add(new BasicNameValuePair("FirstName", EncryptionUtils.encryptToString(first, randomIV)));
                    nvps.add(new BasicNameValuePair("SurName", EncryptionUtils.encryptToString(last, randomIV)));
                    nvps.add(new BasicNameValuePair("MustChangePassword", "0"));

                    HttpClient client = GBEHelper.getHttpClient(getActivity(), 60, 60);
                    HttpPost post = new HttpPost(url);
                    post.setEntity(new UrlEncodedFormEntity(nvps));

                    // The status and body are only logged. Any exception, including a network
                    // failure, is logged and the task returns null.
                    HttpResponse response = client.execute(post);
                    Log.d(TAG, "Response Status: " + response.getStatusLine().getStatusCode());

                    is = response.getEntity().getContent();
                    result = GBEHelper.inputStreamToString(is);
                    Log.d(TAG, result);
                } catch (Exception e) {
                    Log.e(TAG, "Error:", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        };
        task.execute(0);
    }

    /**
     * Gate before the home screen. Without privacy acceptance, the policy dialog appears and
     * navigation stops there. Otherwise the login is tracked with the username, and the phone or
     * tablet home activity starts.
     */
    private void showHomeScreen() {
        if (!PreferenceClass.hasAcceptedPrivacy(getSherlockActivity())) {
            DialogUtils.showPrivacyPolicyDialog(getSherlockActivity(), userName.getText().toString());
        } else {
            FlurryHelper.trackLogin(getSherlockActivity(), userName.getText().toString());

            if (getSherlockActivity().getResources().getBoolean(R.bool.portrait_only)) {
                startActivity(new Intent(getSherlockActivity(),
                        ActivityHome.class));
            }
            else {
                startActivity(new Intent(getSherlockActivity(),
                        ActivityTabHome.class));
            }

        }
    }

    /**
     * Supplies the two phone pages. convertView is ignored, so each getView inflates a fresh page
     * and reruns its init method, which reassigns the fragment's view fields.
     */
    private class FlipAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public FlipAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (position == 0) {
                view = mInflater.inflate(R.layout.fragment_login, parent, false);
                FragmentLogin.this.initLoginPage1(view);
            }
            else {
                view = mInflater.inflate(R.layout.fragment_login_options, parent, false);
                FragmentLogin.this.initLoginPage2(view);
            }

            return view;
        }

        @Override
        public int getCount() {
            // Fixed at two pages: position 0 is the login form, and any other position is the
            // options page.
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

}
