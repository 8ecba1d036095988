/*
 * Base type for the editor pages whose changes are sent by the host's save menu.
 */
package com.zalveren.miaopai.module.me.edit;

import com.zalveren.miaopai.base.CommonFragment;

public abstract class BaseMenuFragment extends CommonFragment {

    public abstract void onSubmit();
}
