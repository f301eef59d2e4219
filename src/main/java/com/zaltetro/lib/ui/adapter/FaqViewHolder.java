/*
 * Caches an FAQ row's question TextView across recycled binds.
 */
package com.zaltetro.lib.ui.adapter;

import android.widget.TextView;

class FaqViewHolder {
    public TextView questionView;

}
