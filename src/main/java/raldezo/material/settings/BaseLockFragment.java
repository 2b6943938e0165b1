/*
 * Adds fingerprint unlocking to password pages, active only when the inherited state is positive.
 * onCreate builds a SecurityManager whose callback marks the keypad PASSED in state 1 or VERIFIED
 * in any other positive state. onCreateView attaches the helper's icon to the dynamic layout, and
 * listening starts in onResume and stops in onPause. releaseHelper stops and detaches the helper
 * and then nulls it, so every later lifecycle step skips it.
 */
package raldezo.material.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import raldezo.common.utils.SecurityManager;
import raldezo.material.R;
import raldezo.material.dialog.KeypadSettings;
import raldezo.password.KeypadState;
import raldezo.utils.ToastUtils;

public abstract class BaseLockFragment extends PasswordPageFragment {

	protected final void releaseHelper() {
		if (securityHelper != null) {
			securityHelper.stopListening();
			securityHelper.removeIcon();
			securityHelper = null;
		}
	}

	private SecurityManager securityHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (state > 0) {
			// create can return null, and then the fingerprint callback, icon and listening are
			// all skipped.
			securityHelper = SecurityManager.create(getActivity());
			if (securityHelper != null) {
				securityHelper.callback = new SecurityManager.FingerprintCallback() {

					@Override
					public void onResult(boolean verified) {
						if (verified) {
							// In state 1 a match passes the keypad, sets the password length from
							// KeypadSettings and releases the helper, so listening ends. Other
							// states only mark VERIFIED and keep the helper.
							if (state == 1) {
								passwordView.keypadState.setState(null,
										KeypadState.Status.PASSED);
								passwordView.setPasswordLength(KeypadSettings
										.passwordLength(getActivity()));

								releaseHelper();
							} else {
								passwordView.keypadState.setState(null,
										KeypadState.Status.VERIFIED);
							}
						}
					}

					@Override
					public void onHelp(CharSequence message) {
						ToastUtils.showToast(getActivity(), message);
					}
				};
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (securityHelper != null) {
			securityHelper.attachIcon((RelativeLayout) view
					.findViewById(R.id.dynamic));
		}

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();

		if (securityHelper != null) {
			securityHelper.stopListening();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (securityHelper != null) {
			securityHelper.startListening();
		}
	}

}
