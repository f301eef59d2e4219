/*
 * Subclass that adds no members to MPosEMVStartParameter, so it behaves exactly like it.
 */
package com.landicorp.android.mpos.reader.model;

import com.landicorp.mpos.reader.model.MPosEMVStartParameter;

public class StartPBOCParam extends MPosEMVStartParameter {

}
