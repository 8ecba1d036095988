/*
 * Edits the logged-in user's nickname and saves it to the server. The editor starts with the
 * session user's name and limits what can be typed. The host activity's save menu calls onSubmit,
 * which checks the text and only then hands it to updateData. updateData posts the text as type 1,
 * updates the session and returns to the previous page.
 */
package com.zalveren.miaopai.module.me.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.http.HttpUtil;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.utils.BlankController;
import com.zalveren.miaopai.common.utils.ComponentUtil;
import com.zalveren.miaopai.common.utils.Tip;

public class EditNickFragment extends BaseMenuFragment {
    private TextInputEditText nickEditor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.edit_nick_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        nickEditor = (TextInputEditText) view.findViewById(R.id.nick_editor);
        nickEditor.setText(LoginSession.getLoginSession().getLoginUser().getMyname());

        // The filters are set after setText, so they limit later typing and pasting but leave a
        // loaded name longer than 8 characters unchanged until it is edited.
        nickEditor.setFilters(new InputFilter[]{
                new BlankController(), new InputFilter.LengthFilter(8)});

    }

    @Override
    public void onSubmit() {
        String nick = nickEditor.getText().toString();
        // Checks run in order and only the first failure is shown, so "ab cd" gets the blank tip,
        // not a length tip; the length check can still fail for an unedited loaded name over 8
        // characters.
        if (nick.contains(" ")){
            Tip.show(R.string.contains_blank_tip);
        }else if ("".equals(nickEditor.getText().toString().trim())){
            Tip.show(R.string.nick_empty);
        }else if (nick.length() > 8){
            Tip.show(R.string.nick_tip);
        }else {
            char[] arr = nick.toCharArray();
            boolean hasBugUnicode = false;
            // Flags the Unicode right-to-left override (U+202E) and left-to-right override
            // (U+202D) control characters anywhere in the name; a single one rejects the whole
            // submit.
            for (char c : arr) {
                if (c == '\u202e' || c == '\u202d'){
                    hasBugUnicode = true;
                }
            }
            if (hasBugUnicode){
                Tip.show(R.string.nick_invalid);
            } else {
                updateData(nickEditor.getText().toString());
            }
        }
    }

    private void updateData(final String data) {
        // The same endpoint serves both editors; the type value tells them apart, 1 here and 2 for
        // the signature.
        RequestParam params = new RequestParam(Url.getMiaoBoLink("/UserInfo/updateInfo"));
        params.put("useridx", LoginSession.getLoginSession().getIdx());
        params.put("type", 1);
        params.put("content", data);
        HttpUtil.doPostJson(params, new SimpleHttpListener() {
            @Override
            public void onSuccess(String response) {
                // On success the session name is updated to what was sent and, while the page is
                // still shown, the keyboard closed and the page popped back to the profile list.
                LoginSession.getLoginSession().addName(data);

                if (isAdded()) {
                    ComponentUtil.closeKeyboard(getActivity());
                    getActivity().onBackPressed();
                }

            }
        });
    }
}
