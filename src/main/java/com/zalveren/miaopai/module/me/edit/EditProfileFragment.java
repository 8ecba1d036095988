/*
 * Shows the logged-in user's avatar, nickname, sex and signature, and starts each edit. A tap on
 * the nickname or signature row posts an EventEditAction, and the host activity turns it into an
 * editor page. A tap on the avatar asks for storage and camera permissions through EasyPermission.
 * When they are granted, the image grid opens, and the picked image is uploaded and shown. The
 * fragment listens on EventBus between onCreate and onDestroy and updates its nickname and
 * signature text when EventName or EventSign arrive.
 */
package com.zalveren.miaopai.module.me.edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.httplibrary.http.HttpSender;
import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaopai.AppHolder;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.base.CommonFragment;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.model.ImageItem;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.UploadImage;
import com.zalveren.miaopai.common.model.User;
import com.zalveren.miaopai.common.model.event.EventEditAction;
import com.zalveren.miaopai.common.model.event.EventName;
import com.zalveren.miaopai.common.model.event.EventSign;
import com.zalveren.miaopai.common.permission.EasyPermission;
import com.zalveren.miaopai.common.picker.FrescoImageLoader;
import com.zalveren.miaopai.common.picker.ImagePicker;
import com.zalveren.miaopai.common.utils.FrescoUtil;
import com.zalveren.miaopai.common.utils.GsonUtil;
import com.zalveren.miaopai.common.utils.PreferencesHelper;
import com.zalveren.miaopai.common.utils.Tip;
import com.zalveren.miaopai.module.home.photo.ImageGridActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditProfileFragment extends CommonFragment implements View.OnClickListener,
        EasyPermission.PermissionCallback {

    /**
     * One request code serves both the permission request and the image grid result, so
     * onActivityResult tells picker results apart by the result code.
     */
    private final static int IMAGE_PICKER = 100;

    SimpleDraweeView sdHead;
    private TextView tvNickname, tvSign;
    /**
     * Read once when the view is built; if it is null the fields keep their layout text and
     * onActivityResult skips the upload.
     */
    private User user;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_profile_fragment, container, false);

        sdHead = (SimpleDraweeView) view.findViewById(R.id.sd_head);
        tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
        TextView tvSex = (TextView) view.findViewById(R.id.tv_sex);
        tvSign = (TextView) view.findViewById(R.id.tv_sign);

        user = LoginSession.getLoginSession().getLoginUser();
        if (user != null) {
            FrescoUtil.loadUrl(user.getBigpic(), this.sdHead);
            tvNickname.setText(user.getMyname());
            // Sex 0 shows female; any other value shows male.
            tvSex.setText(user.getMysex() == 0 ? getString(R.string.female)
                    : getString(R.string.male));
            tvSign.setText(user.getSignatures());
        }

        view.findViewById(R.id.sd_head).setOnClickListener(this);
        view.findViewById(R.id.rl_nickname_layout).setOnClickListener(this);
        view.findViewById(R.id.rl_sign_layout).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sd_head:
                // If both permissions are granted, EasyPermission calls onPermissionGranted, which
                // opens the grid; if not, it calls onPermissionDenied.
                EasyPermission.with(EditProfileFragment.this).addRequestCode(IMAGE_PICKER)
                        .permissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
                        .rationale(getString(R.string.permission_explanation)).request();
                break;
            case R.id.rl_nickname_layout:
                EventEditAction eventEditAction = new EventEditAction();
                // The action string is the only thing the activity's onEvent checks, so it must
                // match exactly.
                eventEditAction.setAction("edit_action_nick");
                EventBus.getDefault().post(eventEditAction);
                break;
            case R.id.rl_sign_layout:
                EventEditAction event = new EventEditAction();
                event.setAction("edit_action_sign");
                EventBus.getDefault().post(event);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code RESULT_CODE_ITEMS with extras is treated as a picker result.
        if (resultCode == ImageGridActivity.RESULT_CODE_ITEMS && data != null && data.getExtras() != null) {
            if (requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data
                        .getSerializableExtra("extra_result_items");
                // Only the first picked item is used, which fits the single-select mode set in
                // showPictureGrid; an empty list ends handling with no upload.
                if (images.size() == 0) return;
                String path = images.get(0).path;

                if (user == null) return;
                RequestParam params = new RequestParam(Url.getMiaoBoLink("/UserInfo/Upload"));
                params.put("userIdx", user.getUseridx());
                params.put("picture", new File(path));
                // The stored login token is sent with the picture, and an empty string is sent
                // when none is saved; platform is always 2 here.
                params.put("token", PreferencesHelper.getStringValue(AppHolder.getInstance(), "login_token", ""));
                params.put("platform", 2);
                HttpSender.doPost(params, new SimpleHttpListener() {
                    @Override
                    public void onSuccess(String response) {
                        Tip.show(R.string.upload_ok);
                        // The response is parsed into UploadImage, and its pic_140 URL both
                        // refreshes the avatar view and is saved to the session.
                        UploadImage image = GsonUtil.getObject(response, UploadImage.class);
                        FrescoUtil.loadUrl(image.getPic_140(), sdHead);
                        LoginSession.getLoginSession().setImagePhoto(image.getPic_140());
                    }

                    @Override
                    public void onFailure(IOException e) {
                        Tip.show(R.string.upload_failure);
                    }
                });
            }
        }
        // This check is separate from the picker branch above. On return from the settings request
        // it checks only the storage permission before opening the grid, and it does not check the
        // camera permission again.
        if (requestCode == EasyPermission.SETTINGS_REQ_CODE){
            if (EasyPermission.hasPermissions(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPictureGrid();
            } else {
                Tip.show(R.string.setting_permission_fail);
            }
        }
    }

    private void showPictureGrid() {
        ImagePicker picker = ImagePicker.getInstance();
        // Shows a camera tile, allows one image only and sets an 800 by 800 output size.
        picker.setShowCamera(true);
        picker.setImageLoader(new FrescoImageLoader());
        picker.setMultiMode(false);
        picker.setOutPutX(800);
        picker.setOutPutY(800);
        // The 320dp focus box is turned into pixels for the current screen, so at density 2.0 both
        // sides come to 640 px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
        picker.setFocusWidth(width);
        picker.setFocusHeight(height);

        Intent gridIntent = new Intent(getActivity(), ImageGridActivity.class);
        // The result comes back to onActivityResult with IMAGE_PICKER as its request code.
        startActivityForResult(gridIntent, IMAGE_PICKER);
    }

    /**
     * Both handlers run on the main thread because they set view text that the editor pages change
     * through the session.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSign eventSign) {
        tvSign.setText(eventSign.getSign());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventName eventName) {
        tvNickname.setText(eventName.getName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to EasyPermission, which then calls onPermissionGranted or
        // onPermissionDenied on this fragment.
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        showPictureGrid();
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        // Passes the denied permissions, the explanation and the setting and cancel labels to
        // EasyPermission; the listener shows a no-permission tip when its button is pressed.
        EasyPermission.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.permission_explanation),
                R.string.setting, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Tip.show(R.string.no_permission);
                    }
                }, perms);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register in onCreate, so events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
