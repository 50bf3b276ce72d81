/*
 * Each authenticate call makes one CancellationSignal shared by the dialog buttons and the system
 * callback: the buttons cancel it before they report, and the error callback checks isCanceled so
 * that a cancel it caused is not reported twice. On Android 9 and up, callbacks run through the
 * activity's main executor. The query methods look up their system service on every call and
 * return false when it is unavailable; isBiometricPromptEnable chains them behind the version
 * check.
 */
package com.landelia.android.activity.setting.fingerprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;

/**
 * Fingerprint check over the platform API: BiometricPrompt from Android 9, FingerprintManager with
 * a plain dialog on Android 6 to 8. Each authenticate call reports exactly one of onSucceeded,
 * onUsePassword, onCancel or onError; onFailed may come before it for every unmatched finger.
 */
public class BiometricPromptManager {

    public interface OnBiometricIdentifyCallback {
        void onUsePassword();

        void onSucceeded();

        void onFailed();

        void onError(int code, String reason);

        void onCancel();
    }

    private final Activity mActivity;

    /**
     * Creates a new manager on every call; nothing is cached.
     */
    public static BiometricPromptManager from(Activity activity) {
        return new BiometricPromptManager(activity);
    }

    public BiometricPromptManager(Activity activity) {
        mActivity = activity;
    }

    public void authenticate(@NonNull OnBiometricIdentifyCallback callback) {
        // Below Android 6 no UI is shown and the callback gets error -1 at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            authenticateApi28(callback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            authenticateApi23(callback);
        } else {
            callback.onError(-1, "系统版本太低");
        }
    }

    private void authenticateApi28(final OnBiometricIdentifyCallback callback) {
        final CancellationSignal cancellationSignal = new CancellationSignal();
        BiometricPrompt prompt = new BiometricPrompt.Builder(mActivity)
                .setTitle("指纹验证")
                .setDescription("请验证已有指纹")
                .setNegativeButton("使用密码", mActivity.getMainExecutor(), new DialogInterface.OnClickListener() {
                    // The signal is cancelled before reporting, so the CANCELED error that can
                    // follow is dropped by the check in onAuthenticationError.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancellationSignal.cancel();
                        callback.onUsePassword();
                    }
                })
                .build();
        prompt.authenticate(cancellationSignal, mActivity.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Cancelling after the password button was tapped must not report a second outcome.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED && cancellationSignal.isCanceled()) {
                    return;
                }
                // Both the user closing the prompt and a system cancel become onCancel; any other
                // code goes to onError with the system's message.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(errorCode, String.valueOf(errString));
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // An unmatched finger leaves the prompt open, so this can fire several times
                // before the final outcome.
                callback.onFailed();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callback.onSucceeded();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void authenticateApi23(final OnBiometricIdentifyCallback callback) {
        FingerprintManager manager = fingerprintManager();
        // When the service cannot be had, on older versions or after a SecurityException, error -1
        // is reported before any dialog appears.
        if (manager == null) {
            callback.onError(-1, "不支持指纹");
            return;
        }
        final CancellationSignal cancellationSignal = new CancellationSignal();
        // FingerprintManager has no UI of its own, so this dialog is what the user sees while the
        // sensor listens.
        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle("指纹验证")
                .setMessage("请验证已有指纹")
                .setNegativeButton("使用密码", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancellationSignal.cancel();
                        callback.onUsePassword();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // The cancel listener fires for back presses and outside taps but not for
                    // dismiss(), so the dismiss calls in the fingerprint callbacks report no
                    // second outcome.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancellationSignal.cancel();
                        callback.onCancel();
                    }
                })
                .create();
        dialog.show();
        // With a null CryptoObject the match is not bound to any key; flags are 0 and no handler
        // is given.
        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // The dialog's own buttons cancel the signal and have already reported.
                if (cancellationSignal.isCanceled()) {
                    return;
                }
                dialog.dismiss();
                callback.onError(errorCode, String.valueOf(errString));
            }

            @Override
            public void onAuthenticationFailed() {
                // A failed match keeps the dialog open for another try.
                callback.onFailed();
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                dialog.dismiss();
                callback.onSucceeded();
            }
        }, null);
    }

    /**
     * Whether the device has a fingerprint sensor.
     */
    @SuppressWarnings("deprecation")
    public boolean isHardwareDetected() {
        FingerprintManager manager = fingerprintManager();
        return manager != null && manager.isHardwareDetected();
    }

    /**
     * Whether at least one fingerprint is enrolled.
     */
    @SuppressWarnings("deprecation")
    public boolean hasEnrolledFingerprints() {
        FingerprintManager manager = fingerprintManager();
        return manager != null && manager.hasEnrolledFingerprints();
    }

    /**
     * Whether the device is secured with a PIN, pattern or password.
     */
    public boolean isKeyguardSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }

    /**
     * Whether a fingerprint check can start now.
     */
    public boolean isBiometricPromptEnable() {
        // The && chain stops at the version check on older systems, so the fingerprint service is
        // never looked up there; each later check looks it up again.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && isHardwareDetected()
                && hasEnrolledFingerprints()
                && isKeyguardSecure();
    }

    @SuppressWarnings("deprecation")
    private FingerprintManager fingerprintManager() {
        // Below Android 6 the class is not available, so null is returned before it is touched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            return mActivity.getSystemService(FingerprintManager.class);
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
