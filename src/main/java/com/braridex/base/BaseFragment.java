package com.braridex.base;

import android.support.v4.app.Fragment;

/**
 * @description fragment的基类
 */
public class BaseFragment extends Fragment {

}
