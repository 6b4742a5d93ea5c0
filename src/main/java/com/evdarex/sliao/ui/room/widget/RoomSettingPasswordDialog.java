/*
 * Collects a password and submits it through VoiceRoomRepository.updateRoom, passing null for
 * every other argument. Confirm trims the input and rejects an empty value before any request is
 * made. The result is observed on the main thread and disposed at the fragment's ON_DESTROY.
 */
package com.evdarex.sliao.ui.room.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.R;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import es.dmoral.toasty.Toasty;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Locks the current room with a password (digits, as the enter-password dialog takes them).
 * Confirming saves it with updateRoom; success is toasted and closes the dialog, a failure is
 * toasted and the dialog stays. An empty password is refused with a toast.
 */
public class RoomSettingPasswordDialog extends DialogFragment {
    /**
     * Set in onCreateView. confirm reads it, so confirm depends on the view having been created.
     */
    private EditText passwordET;

    public RoomSettingPasswordDialog() {
    }

    public static RoomSettingPasswordDialog newInstance() {
        return new RoomSettingPasswordDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_room_dialog_setting_password, container, false);
        passwordET = view.findViewById(R.id.et_password);
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        // The cast makes the confirm lambda a ThrottleClickListener. Cancel uses a plain listener.
        view.findViewById(R.id.tv_confirm).setOnClickListener((ThrottleClickListener) v -> confirm());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private void confirm() {
        // Trimming sends " 12 " as "12", and an input of only spaces counts as empty.
        String password = passwordET.getText().toString().trim();
        if (password.isEmpty()) {
            Toasty.normal(requireContext(), R.string.app_room_dialog_password_empty).show();
            return;
        }
        VoiceRoomRepository.getInstance()
                .updateRoom(null, null, null, null, null, null, null, password)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(o -> {
                    Toasty.normal(requireContext(), R.string.app_room_dialog_setting_successful).show();
                    // dismissAllowingStateLoss is used because the response can arrive after the
                    // activity has saved its state, where a plain dismiss would throw.
                    dismissAllowingStateLoss();
                }, e -> CommonUtil.toastThrowable(requireContext(), e));
    }
}
