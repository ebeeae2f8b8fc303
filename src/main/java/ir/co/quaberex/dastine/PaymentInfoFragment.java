/*
 * Drives the card-payment step of a certificate issue wizard. Card fields are checked by Saripaar,
 * then a one-time password is requested; with that password, the payment itself is requested
 * through a Payment object. A payment id can also be validated in place of a card payment. Payment
 * reports its outcomes as Message codes to PaymentHandler, which dismisses the shared progress
 * dialog, records that the OTP was sent and, on success, replaces this fragment with the
 * face-auth, approval or issue fragment. The OTP must succeed before the payment can be sent.
 */
package ir.co.quaberex.dastine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;
import ir.co.quaberex.dastine.util.Util;
import ir.co.quaberex.dastine.views.CustomSuccessDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONException;

import prirobex.CertificateProfile;
import prirobex.UserData;

/**
 * As the validation listener, this fragment is called back by validator.validate() through
 * onValidationSucceeded or onValidationFailed.
 */
public class PaymentInfoFragment extends Fragment implements
		Validator.ValidationListener {
	public final static String PAYMENT_ID = "PAYMENT_ID";

	Validator validator;

	/**
	 * Saripaar reads these annotations only when validate() runs, so the fields must already be
	 * bound by then; the first three card-number groups must be exactly 4 characters.
	 */
	@NotEmpty(message = "فیلد اجباری می باشد")
	@Length(min = 4, max = 4, message = "تعداد ارقام صحیح نیست")
	private EditText edtpan1;

	@NotEmpty(message = "فیلد اجباری می باشد")
	@Length(min = 4, max = 4, message = "تعداد ارقام صحیح نیست")
	private EditText edtpan2;

	@NotEmpty(message = "فیلد اجباری می باشد")
	@Length(min = 4, max = 4, message = "تعداد ارقام صحیح نیست")
	private EditText edtpan3;

	/**
	 * The last group accepts 4 to 8 characters, so the joined card number is 16 to 20 characters
	 * long, e.g. 4+4+4+6 gives 18.
	 */
	@NotEmpty(message = "فیلد اجباری می باشد")
	@Length(min = 4, max = 8, message = "تعداد ارقام صحیح نیست")
	private EditText edtpan4;

	/**
	 * Month, year and CVV are checked only for being non-empty and 2 to 8 characters long; their
	 * values and ranges are not checked here.
	 */
	@NotEmpty(message = "فیلد اجباری می باشد")
	@Length(min = 2, max = 8, message = "تعداد ارقام صحیح نیست")
	private EditText edtexpDateMonth;

	@NotEmpty(message = "فیلد اجباری می باشد")
	@Length(min = 2, max = 8, message = "تعداد ارقام صحیح نیست")
	private EditText edtexpDateYear;

	@NotEmpty(message = "فیلد اجباری می باشد")
	@Length(min = 2, max = 8, message = "تعداد ارقام صحیح نیست")
	private EditText edtcvCode;


	/**
	 * These fields carry no annotations, so validate() ignores them: the next button checks the
	 * second password itself, and the validate-payment-id click handler checks the payment id.
	 */
	private EditText edtPaymentId, edtsecondPass, edtFaFirstName;
	private String licenceEmail;
	private TextView lblPrice;
	private Button btnRequestOTP, btnValidatePaymentId;
	String paymentId;
	/**
	 * Holds the two-minute resend lock on the OTP button; onDestroyView and the OTP failure path
	 * cancel it when it is non-null.
	 */
	CountDownTimer cTimer = null;
	/**
	 * Set to true only by PaymentHandler case 1, once an OTP has been sent; nothing in this class
	 * sets it back. requestForPayment refuses to run while it is false.
	 */
	boolean otpStatus = false;
	/**
	 * One non-cancelable dialog is shared by the OTP, payment and payment-id flows. Each request
	 * shows it, and every PaymentHandler case or request exception cancels it.
	 */
	ProgressDialog csprogress;
	Payment payment;
	private Button btnPaymentInfoPre,btnPaymentInfoNext;
	private CertificateProfile certificateProfile;
	private UserData userData;

	/**
	 * Creates the fragment with an empty argument bundle. The parameters are not stored, but the
	 * non-null bundle lets the goTo methods, which write into getArguments(), proceed.
	 */
	public static PaymentInfoFragment newInstance(String param1, String param2) {
		PaymentInfoFragment fragment = new PaymentInfoFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the prev/next buttons while the soft keyboard is open. The buttons are bound
		// later, in onCreateView, which works because visibility events arrive only after the view
		// exists.
		KeyboardVisibilityEvent.setEventListener(getActivity(), this,
				new KeyboardVisibilityEventListener() {
			@Override
			public void onVisibilityChanged(boolean isOpen) {
				if (isOpen) {
					btnPaymentInfoNext.setVisibility(View.GONE);
					btnPaymentInfoPre.setVisibility(View.GONE);

				} else {
					btnPaymentInfoNext.setVisibility(View.VISIBLE);
					btnPaymentInfoPre.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflr, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflr.inflate(R.layout.fragment_payment_info, container, false);
		// Installs a process-wide ViewPump interceptor that makes views inflated from now on
		// default to the bundled font; the view inflated just above was created before this call.
		ViewPump.init(ViewPump.builder()
				.addInterceptor(new CalligraphyInterceptor(
						new CalligraphyConfig.Builder()
								.setDefaultFontPath("fonts/irsans.ttf")
								.setFontAttrId(R.attr.fontPath)
								.build()))
				.build());

		validator = new Validator(this);
		validator.setValidationListener(this);

		lblPrice = ((TextView) view.findViewById(R.id.lblPricecardinfo));
		// Read from preferences and stored, but nothing in this class reads it.
		licenceEmail = SharedPrefrencesFunctions.restoreEmail(getActivity());
		Bundle bundle = this.getArguments();
		// Arguments take priority; preferences are the fallback for each object that is still
		// null. A failure to restore userData is only printed, leaving userData null for the OTP
		// and payment requests.
		if(bundle != null){
			certificateProfile = (CertificateProfile) bundle.getSerializable("CERTIFICATE_PROFILE");
			userData = (UserData) bundle.getSerializable("USER_DATA");
		}
		if(certificateProfile == null) {
			certificateProfile = SharedPrefrencesFunctions.restoreCertProfile(requireContext());
		}
		if(userData == null) {
			try {
				userData = SharedPrefrencesFunctions.restoreUserData(requireContext());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		// Assumes certificateProfile is non-null after the fallback; the price is shown with
		// padding spaces and the currency word.
		lblPrice.setText("  " + certificateProfile.getPrice()
				+ " ریال  ");

		btnRequestOTP = (Button) view.findViewById(R.id.btnRequestOTP);
		// The OTP button validates the card fields; an OTP is requested only when validation
		// passes, through onValidationSucceeded.
		btnRequestOTP.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				preventTwoClick(v);
				hideKeyboard(requireActivity());
				validator.validate();
			}
		});

		edtpan1 = (EditText) view.findViewById(R.id.et_pan1);
		// Auto-advances focus after 4 digits. The listener refers to edtpan2, which is bound a few
		// lines below; that is safe because the listener fires only on later user edits.
		edtpan1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (edtpan1.getText().toString().length() == 4) {
					edtpan2.requestFocus();

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edtpan2 = (EditText) view.findViewById(R.id.et_pan2);
		edtpan2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (edtpan2.getText().toString().length() == 4) {
					edtpan3.requestFocus();

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edtpan3 = (EditText) view.findViewById(R.id.et_pan3);
		edtpan3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (edtpan3.getText().toString().length() == 4) {
					edtpan4.requestFocus();

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edtpan4 = (EditText) view.findViewById(R.id.et_pan4);
		edtpan4.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Focus moves to the CVV once this group reaches 4 characters, even though
				// validation allows up to 8.
				if (edtpan4.getText().toString().length() == 4) {
					edtcvCode.requestFocus();

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edtcvCode = (EditText) view.findViewById(R.id.et_cvCode);

		edtexpDateYear = (EditText) view.findViewById(R.id.et_expDateYear);
		edtexpDateMonth = (EditText) view.findViewById(R.id.et_expDateMonth);
		edtexpDateMonth.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// A two-character month moves focus to the year, and a two-character year moves it
				// to the second password.
				if (edtexpDateMonth.getText().toString().length() == 2) {
					edtexpDateYear.requestFocus();

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edtsecondPass = (EditText) view.findViewById(R.id.et_secondPass);
		edtexpDateYear.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (edtexpDateYear.getText().toString().length() == 2) {
					edtsecondPass.requestFocus();

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The keyboard's Done action on the second password acts as a tap on the next button.
		edtsecondPass
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							btnPaymentInfoNext.callOnClick();
							return true;
						}
						return false;
					}

				});
		edtPaymentId = (EditText) view.findViewById(R.id.et_payment_id);

		btnPaymentInfoNext = (Button) view
				.findViewById(R.id.btn_paymentInfo_next);
		btnPaymentInfoNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				preventTwoClick(v);
				// getText().toString() never yields null, so the blank check decides this branch;
				// any checked exception from requestForPayment is only printed here.
				if (edtsecondPass.getText().toString() != null
						&& !edtsecondPass.getText().toString().trim().isEmpty()) {
					try {
						requestForPayment();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (CertificateException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (InvalidKeyException e) {
						e.printStackTrace();
					} catch (SignatureException e) {
						e.printStackTrace();
					} catch (UnrecoverableEntryException e) {
						e.printStackTrace();
					} catch (KeyStoreException e) {
						e.printStackTrace();
					} catch (InvalidKeySpecException e) {
						e.printStackTrace();
					}
				} else {
					StyleableToast.makeText(getActivity(),
							"لطفا رمز پویا را پر کنید!", Toast.LENGTH_LONG,
							R.style.myToast_Is_Error).show();
				}
			}
		});

		btnPaymentInfoPre = (Button) view
				.findViewById(R.id.btn_paymentInfo_pre);
		btnPaymentInfoPre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				preventTwoClick(v);
				startIssueProcess();
			}
		});

		btnValidatePaymentId = (Button) view.findViewById(R.id.btnValidatePaymentId);
		btnValidatePaymentId.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// Hides the keyboard only when some view in the activity has focus.
				View v = requireActivity().getCurrentFocus();
				if (v != null) {
					InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

				String paymentId = edtPaymentId.getText().toString();

				// Connectivity is checked before the empty id, so an offline user sees the
				// connection error even with an empty field.
				if (!Util.isConnected(requireContext())) {
					StyleableToast.makeText(requireContext(),
							getResources().getString(R.string.connection_error),
							Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
					return;
				}

				if (paymentId.equals("")) {
					StyleableToast.makeText(requireContext(),
							getResources().getString(R.string.payment_id_empty_error),
							Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
					return;
				}
				// The result does not return here; Payment reports it to PaymentHandler, for
				// example as code 7 for an invalid id.
				payment.validatePaymentId(paymentId, certificateProfile.getPrice());
			}
		});

		// Built once per view; the OTP and payment requests replace its message before showing it.
		csprogress = new ProgressDialog(getActivity());
		csprogress.setCancelable(false);
		csprogress.setMessage("بررسی وضعیت پرداخت...");
		SharedPrefrencesFunctions.restoreTrackingCode(getActivity());

		// Built on the main thread inside onCreateView, so it binds to the main looper and
		// handleMessage runs on the UI thread.
		PaymentHandler handler = new PaymentHandler();
		payment = new Payment("YOUR_PAYMENT_CLIENT_ID", getActivity(),
				handler);
		// The hint icon lives in the host activity's layout, so requireActivity().findViewById is
		// used instead of the fragment view.
		requireActivity().findViewById(R.id.ivPlayHint).setOnClickListener(this::playOrStopHint);

		showPaymentMessage();
		return view;
	}

	/**
	 * Shown every time the view is created; the confirm button only dismisses the dialog.
	 */
	private void showPaymentMessage(){
		CustomSuccessDialog customAlertDialog = new CustomSuccessDialog(requireContext(), "توجه", getString(R.string.payment_message), "متوجه شدم");
		customAlertDialog.getBtnConfirm().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				preventTwoClick(arg0);
				customAlertDialog.dismiss();
			}
		});
		customAlertDialog.show();
	}

	/**
	 * Starts the wizard activity again, with no extras; this fragment's arguments are not passed
	 * along.
	 */
	private void startIssueProcess() {

		Intent intent = new Intent(getActivity(),
				IssueCertificateWizardActivity.class);
		startActivity(intent);
	}

	/**
	 * Counts 120 s in 1 s ticks. Each tick rewrites the label and keeps the button disabled, and
	 * onFinish restores the plain label and enables it.
	 */
	private void startTimer() {

		cTimer = new CountDownTimer(120000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The remaining seconds come from integer division, e.g. 45300 ms left shows 45.
				btnRequestOTP.setText("درخواست مجدد رمز پویا "
						+ millisUntilFinished / 1000 + " ثانیه");
				btnRequestOTP.setEnabled(false);
			}

			@Override
			public void onFinish() {
				btnRequestOTP.setText("درخواست مجدد رمز پویا");
				btnRequestOTP.setEnabled(true);
			}

		};
		cTimer.start();
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		// Every failing EditText gets its error; views that are not EditTexts get a toast instead.
		// Only the first failing view takes focus, so the user lands on the earliest error
		// Saripaar reports.
		boolean isFirstError = true;
		for (ValidationError validationError : errors) {
			View view = validationError.getView();
			String message = validationError
					.getCollatedErrorMessage(getActivity());
			if (view instanceof EditText) {
				((EditText) view).setError(message);
			} else {
				StyleableToast.makeText(getActivity(), message, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
			}

			if (isFirstError) {

				view.requestFocus();
				isFirstError = false;
			}
		}
	}

	@Override
	public void onValidationSucceeded() {

		// Checked exceptions from requestForOTP are only printed, because requestForOTP has
		// already shown the error toast and reset the timer before rethrowing.
		try {

			// The timer starts before the request. If requestForOTP throws, it cancels the timer
			// and unlocks the button.
			startTimer();
			requestForOTP();

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (UnrecoverableEntryException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reuses and mutates this fragment's own argument bundle, adding the payment id and result,
	 * and does nothing when the fragment has no arguments.
	 */
	private void goToFaceAuthFragment(){

		Bundle bundle = getArguments();
		if(bundle != null){
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			Fragment fragment2 = new FaceAuthFragment();
			// The key matches the PAYMENT_Result constant.
			bundle.putSerializable("PAYMENT_CODE", payment.getPaymentId());
			bundle.putSerializable("PAYMENT_Result", payment.getPaymentResult());
			fragment2.setArguments(bundle);
			fragmentTransaction.replace(R.id.issueCertPlaceholder, fragment2);
			fragmentTransaction.commit();
		}
	}

	private void goToApprovalFragment(){
		Bundle bundle = getArguments();
		if(bundle != null){
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			Fragment fragment2 = new ApprovalFragment();
			bundle.putSerializable("PAYMENT_CODE", payment.getPaymentId());
			bundle.putSerializable("PAYMENT_Result", payment.getPaymentResult());
			fragment2.setArguments(bundle);
			fragmentTransaction.replace(R.id.issueCertPlaceholder, fragment2);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Unlike the face-auth and approval routes, only the payment id is added here, not the payment
	 * result.
	 */
	private void goToIssueCertFragment() {
		Bundle bundle = getArguments();
		if(bundle != null){
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			Fragment fragment2 = new IssueCertFragment();
			bundle.putSerializable("PAYMENT_CODE", payment.getPaymentId());
			fragment2.setArguments(bundle);
			fragmentTransaction.replace(R.id.issueCertPlaceholder, fragment2);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Passes the current userData on in the reused bundle; nothing in this class calls this
	 * method.
	 */
	private void goToUserDataFragment() {
		Bundle bundle = getArguments();
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment fragment2 = new UserDataFragment();
		bundle.putSerializable("USER_DATA", userData);
		fragment2.setArguments(bundle);
		fragmentTransaction.replace(R.id.issueCertPlaceholder, fragment2);
		fragmentTransaction.commit();
	}

	/**
	 * Disables the view for 500 ms so a quick double tap fires its handler once.
	 */
	public static void preventTwoClick(final View view){
		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, 500);
	}

	public void requestForOTP() throws InvalidKeyException, SignatureException,
			NoSuchAlgorithmException, JSONException, UnsupportedEncodingException,
			InvalidKeySpecException, IOException, CertificateException,
			KeyStoreException, UnrecoverableEntryException {
		csprogress.setMessage("در حال ارسال رمز یکبارمصرف...");
		csprogress.show();

		// The groups are joined with no separators, e.g. "1234"+"5678"+"9012"+"3456" gives a
		// 16-character card number.
		String pan = edtpan1.getText().toString()
				+ edtpan2.getText().toString() + edtpan3.getText().toString()
				+ edtpan4.getText().toString();
		String amount = certificateProfile.getPrice();
		// Year comes before month, e.g. year "05" and month "09" give "0509".
		String expdate = edtexpDateYear.getText().toString()
				+ edtexpDateMonth.getText().toString();
		try {
			payment.requestForOtp(pan, edtcvCode.getText().toString(), expdate, amount, userData.getMobileNo(), userData.getNationalCode(), certificateProfile.getProfileName());
		} catch (Exception e) {
			// On failure the dialog is cancelled and the timer is stopped. onFinish is called by
			// hand because cancel() alone does not run it, so the button would stay disabled with
			// a stale countdown.
			csprogress.cancel();
			if (cTimer != null) {
				cTimer.cancel();
				cTimer.onFinish();
			}
			StyleableToast.makeText(getActivity(),
					"خطا در فرایند ارسال رمز پویا",
					Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
			// Rethrown so onValidationSucceeded sees the failure; RuntimeExceptions pass on
			// through it uncaught.
			throw e;
		}

	}

	public void requestForPayment() throws IOException, CertificateException,
			NoSuchAlgorithmException, JSONException, InvalidKeyException,
			SignatureException, UnrecoverableEntryException,
			KeyStoreException, InvalidKeySpecException {

		// The payment is refused until PaymentHandler has recorded a sent OTP.
		if (!otpStatus) {
			StyleableToast.makeText(getActivity(),
					"لطفا ابتدا درخواست رمز پویا را انجام دهید!",
					Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
			return;
		}
		String pan = edtpan1.getText().toString()
				+ edtpan2.getText().toString() + edtpan3.getText().toString()
				+ edtpan4.getText().toString();

		String price = certificateProfile.getPrice();

		String cvv2 = edtcvCode.getText().toString();
		String secondPass = edtsecondPass.getText().toString();
		String expDate = edtexpDateYear.getText().toString()
				+ edtexpDateMonth.getText().toString();

		// The tracking code is read from preferences at payment time, not from any field on this
		// screen.
		String tCode = SharedPrefrencesFunctions.restoreTrackingCode(getActivity());
		String mobileNo = userData.getMobileNo();
		String nationalId = userData.getNationalCode();
		String profileName = certificateProfile.getProfileName();
		csprogress.setMessage("در حال انجام پرداخت...");
		csprogress.show();

		try {
			// Success or failure also comes back later through PaymentHandler, as code 3 or 4.
			payment.requestForPayment(pan, price, cvv2, secondPass, expDate, mobileNo, tCode, nationalId, profileName);
		} catch (Exception e) {
			csprogress.cancel();
			StyleableToast.makeText(getActivity(),
					"پرداخت با خطا مواجه شد",
					Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
			throw e;
		}

	}

	/**
	 * The inner class keeps a reference to the fragment, so lint's handler-leak warning is
	 * suppressed; it reads and writes the fragment's fields directly.
	 */
	@SuppressLint("HandlerLeak")
	public class PaymentHandler extends Handler {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Sending the OTP unlocks requestForPayment by setting otpStatus.
			case 1: // OTP sent
				csprogress.cancel();
				otpStatus = true;
				StyleableToast
						.makeText(getActivity(), "رمز پویا با موفقیت ارسال شد",
								Toast.LENGTH_LONG,
								R.style.myToast_Is_Successfull).show();
				break;
			case 2:// Failed to send OTP
				csprogress.cancel();
				StyleableToast.makeText(getActivity(),
						msg.obj + "\r\n" + "خطا در فرایند ارسال رمز پویا",
						Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
				break;
			case 3:// Success Payment
				csprogress.cancel();
				hideKeyboard(requireActivity());
				StyleableToast.makeText(getActivity(),
						"پرداخت با موفقیت انجام شد.",
						Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
				// Routing uses exact string matches: face auth wins over approval, and anything
				// other than "true" (e.g. "True") falls through to direct issuing.
				if(certificateProfile.getFaceAuth().equals("true")) {
					goToFaceAuthFragment();
				}else if(certificateProfile.getRequireApproval().equals("true")){
					goToApprovalFragment();
				}else {
					goToIssueCertFragment();
				}
				break;
			case 4:// Failed Payment
				csprogress.cancel();
				StyleableToast.makeText(getActivity(),
						msg.obj + "\r\n" + "پرداخت با خطا مواجه شد",
						Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();

				break;
			// Code 5 only dismisses the progress dialog, with no message.
			case 5:
				csprogress.cancel();
				break;
			// Codes 6 and 8 route exactly as a successful payment does, but show no success toast.
			case 6:
			case 8:
				csprogress.cancel();
				hideKeyboard(requireActivity());

				if(certificateProfile.getFaceAuth().equals("true")) {
					goToFaceAuthFragment();
				}else if(certificateProfile.getRequireApproval().equals("true")){
					goToApprovalFragment();
				}else {
					goToIssueCertFragment();
				}
				break;
			case 7: // Invalid payment id
				csprogress.cancel();
				StyleableToast.makeText(getActivity(),
						getResources().getString(R.string.invalid_payment_id),
						Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
				break;
			}

		}
	}

	/**
	 * When nothing has focus, a new unattached View stands in, so the call still gets a view to
	 * take a window token from.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = new View(activity);
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Focus is requested immediately, but the keyboard is asked for 200 ms later; exceptions are
	 * only printed.
	 */
	public static void showSoftKeyboard(final Context context, final EditText _et) {
		try{
		_et.requestFocus();
		_et.postDelayed(new Runnable() { @Override public void run() {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(_et,0);
		} }, 200);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The argument key under which the payment result is stored for the next fragment.
	 */
	public static final String PAYMENT_Result = "PAYMENT_Result";

	/**
	 * Builds an XML payment-validation request by plain concatenation of the id and profile price,
	 * with no escaping, e.g. an id containing "<" is inserted as-is.
	 */
	private String generateValidatePaymentReq(String paymentId){

		String customercode = "YOUR_CUSTOMER_CODE";
		String validateReq = "<request>" +
				"<action>paymentvalidate</action>" +
				"<customercode>"+customercode+"</customercode>" +
				"<body>" +
				"<PaymentId>"+paymentId+"</PaymentId>"+
				"<Price>"+certificateProfile.getPrice()+"</Price>"+
				"</body>" +
				"</request>";
		return validateReq;
	}

	@Override
	public void onDestroyView() {
		// Stops the countdown so its ticks no longer touch the OTP button of a destroyed view.
		if (cTimer != null) {
			cTimer.cancel();
		}
		super.onDestroyView();
	}

	public void playOrStopHint(View v){
	}
}
