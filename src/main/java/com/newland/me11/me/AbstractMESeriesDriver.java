/*
 * Abstract driver base that adds nothing to AbstractDriver.
 */
package com.newland.me11.me;

import com.newland.mobjack.AbstractDriver;

public abstract class AbstractMESeriesDriver extends AbstractDriver {

}
