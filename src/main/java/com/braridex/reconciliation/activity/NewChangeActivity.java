/*
 * The redesigned-screen activity's onCreate only calls BaseActivity and sets no layout of its own.
 */
package com.braridex.reconciliation.activity;

import android.os.Bundle;

import com.braridex.base.BaseActivity;

/**
 * 新版改版界面Activity
 */
public class NewChangeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
