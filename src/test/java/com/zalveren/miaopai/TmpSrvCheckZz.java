package com.zalveren.miaopai;

import com.common.httplibrary.http.HttpSender;
import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.http.HttpUtil;
import com.zalveren.miaopai.common.security.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import server.MiaopaiServer;

@RunWith(RobolectricTestRunner.class)
public class TmpSrvCheckZz {
    final List<String> out = new ArrayList<>();

    SimpleHttpListener l() {
        return new SimpleHttpListener() {
            public void onSuccess(String r) { out.add("OK " + r); }
            public void onFailure(IOException e) { out.add("FAIL " + e.getMessage()); }
        };
    }

    void await(int n) throws Exception { AppRun.waitFor(() -> out.size() >= n, 5000); System.out.println(out.get(n - 1)); }

    @Test
    public void run() throws Exception {
        MiaopaiServer s = AppRun.startServer();
        RequestParam p = new RequestParam(Url.getMiaoBoLink("/Account/WeixinLogin"));
        p.put("code", "c 1+");
        p.put("key", MD5.encrypt("c 1+&KEY_SALT_PLACEHOLDER"));
        HttpUtil.doGetJson(p, l());
        await(1);
        String token = out.get(0).replaceAll(".*\"token\":\"([0-9a-f]+)\".*", "$1");
        RequestParam q = new RequestParam(Url.getMiaoBoLink("/Account/Login"));
        q.put("account", "1005"); q.put("token", token); q.put("logintype", "third");
        HttpUtil.doPostJson(q, l());
        await(2);
        RequestParam f = new RequestParam(Url.getFullLink("/Works/getVideoInfoByVidFrom91"));
        f.put("uidx", 1005); f.put("vid", 501);
        HttpUtil.doPost(f, null);
        AppRun.waitFor(() -> s.received("/Works/getVideoInfoByVidFrom91").size() == 1, 5000);
        System.out.println("collection " + s.received("/Works/getVideoInfoByVidFrom91"));
        RequestParam u = new RequestParam(Url.getMiaoBoLink("/UserInfo/Upload"));
        u.put("userIdx", 1005); u.put("picture", new File("stubs/server/head.png")); u.put("token", token); u.put("platform", 2);
        HttpSender.doPost(u, l());
        await(3);
        RequestParam c = new RequestParam(Url.getFullLink("/works/getCommentInfoByVid"));
        c.put("vid", 508); c.put("cid", 0); c.put("begin", 1); c.put("num", "20");
        HttpUtil.doPost(c, l());
        await(4);
        RequestParam g = new RequestParam(Url.getFullLink("/works/getSearchKey"));
        g.put("uidx", 0); g.put("skey", java.net.URLEncoder.encode("夜景", "UTF-8")); g.put("begin", 1); g.put("num", 10);
        HttpUtil.doGet(g, l());
        await(5);
        System.out.println(s.user(1005).pic + " " + s.user(1005).name);
    }
}
