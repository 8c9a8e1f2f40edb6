/*
 * Shows a modal dialog that fetches an image from the server and offers two buttons, both of which
 * only close it. The dialog is kept in one static field shared by every call, and both click
 * listeners dismiss whatever dialog that field holds when clicked, so a later call replaces the
 * one they close.
 */
package com.solvanor.tv.utils;

import android.content.Context;
import android.net.Uri;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solvanor.tv.R;
import com.solvanor.tv.global.Constant;

public class DialogUtil {
    private static AlertDialog alertDialog;

    public static void showShareImg(final Context context, final String imgUrl){
        // imgUrl is appended to Constant.HOST as it stands, with no separator added.
        String url = Constant.HOST + imgUrl;

        // 得到填充了 布局的 视图
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null, false);
        ImageView imageView = view.findViewById(R.id.searchImg);
        // Glide loads asynchronously, so the dialog may appear before the image fills in.
        Glide.with(context)
                .load(Uri.parse(url))
                .into(imageView);

        // 构造一个简单的 AlertDialog 来设置相应 逻辑
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        alertDialog =  builder.setView(view).create();
        // Window features must be requested before show() is called, hence this order.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();

        // 添加 取消 按钮的 监听事件
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // 添加 确定 按钮的 监听事件
        view.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
