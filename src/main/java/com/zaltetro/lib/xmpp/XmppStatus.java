/*
 * Singleton tied to a file in the app's files directory: the first getInstance deletes that file
 * if it exists, and getLastKnowState answers 1 on every call.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;

import java.io.File;

public class XmppStatus
{
  private static XmppStatus instance;
  private File statusFile;

  private XmppStatus(Context context)
  {
    File filesDir = context.getFilesDir();
    this.statusFile = new File(filesDir, "xmppStatus");
    // isFile limits the delete to a regular file, so a directory of that name is left alone.
    if (this.statusFile.isFile())
      this.statusFile.delete();
  }

  public static XmppStatus getInstance(Context context)
  {
    if (instance == null)
      instance = new XmppStatus(context);
    return instance;
  }

  public int getLastKnowState()
  {
    return 1;
  }

  public void setState(int state)
  {
    Integer.toString(state);
  }
}
