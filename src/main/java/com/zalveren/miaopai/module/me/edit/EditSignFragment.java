/*
 * Edits the user's signature and saves it to the server. The editor starts with the session
 * signature, or stays empty when that equals the default signature text. Input is capped at 15
 * characters, and a live count shows how many are left. The host activity's save menu calls
 * onSubmit, and updateData posts the text as type 2. On success the session is updated and the
 * page returns to the previous one.
 */
package com.zalveren.miaopai.module.me.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.http.HttpUtil;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.utils.BlankController;
import com.zalveren.miaopai.common.utils.ComponentUtil;
import com.zalveren.miaopai.common.utils.Tip;

public class EditSignFragment extends BaseMenuFragment {
    private TextInputEditText signEditor;
    private TextView leftNum;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.edit_sign_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        signEditor = (TextInputEditText) view.findViewById(R.id.sign_editor);
        leftNum = (TextView) view.findViewById(R.id.left_num);

        String sign = LoginSession.getLoginSession().getLoginUser().getSignatures();
        // The default signature text is treated as having no signature, so the user starts with an
        // empty box rather than editing the placeholder.
        boolean isDefault = sign.equals(getString(R.string.default_sign));
        if (!isDefault) {
            signEditor.setText(sign);
        }

        // The count is set once here because the watcher is added later; a 10-character signature
        // shows 5.
        leftNum.setText(String.valueOf(15 - signEditor.getText().length()));

        // As in the nickname editor, the filters come after setText, so they limit later edits and
        // leave the loaded text as it is.
        signEditor.setFilters(new InputFilter[]{
                new BlankController(), new InputFilter.LengthFilter(15)});

        signEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every change, including paste and delete, so the count always shows
                // 15 minus the current length.
                leftNum.setText(String.valueOf(15 - signEditor.getText().length()));
            }
        });
    }

    @Override
    public void onSubmit() {
        // Only blanks and empty text are checked here; the length is held at 15 by the filter
        // alone.
        if (signEditor.getText().toString().contains(" ")) {
            Tip.show(R.string.contains_blank_tip);
        } else if ("".equals(signEditor.getText().toString().trim())) {
            Tip.show(R.string.sign_empty);
        } else {
            updateData(signEditor.getText().toString());
        }
    }

    private void updateData(final String data) {
        RequestParam params = new RequestParam(Url.getMiaoBoLink("/UserInfo/updateInfo"));
        params.put("useridx", LoginSession.getLoginSession().getIdx());
        // Type 2 marks this as the signature on the shared update endpoint, where the nickname
        // uses 1.
        params.put("type", 2);
        params.put("content", data);

        HttpUtil.doPostJson(params, new SimpleHttpListener() {
            @Override
            public void onSuccess(String response) {
                // On success the session signature is updated to what was sent and, while the page
                // is still shown, the keyboard closed and the page popped back.
                LoginSession.getLoginSession().addSign(data);

                if (isAdded()) {
                    ComponentUtil.closeKeyboard(getActivity());
                    getActivity().onBackPressed();
                }
            }
        });
    }
}
