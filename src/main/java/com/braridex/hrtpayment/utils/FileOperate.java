/*
 * Saves one object to a file with Java serialization and reads it back. writeData replaces
 * whatever the file held. readData returns null when the file is missing, unreadable or names an
 * unknown class, so a caller cannot tell a failure from a stored null.
 */
package com.braridex.hrtpayment.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileOperate
{

	public static void writeData(String FileName,Object obj)
	{
		File f=new File(FileName);

		FileOutputStream fos=null;
		ObjectOutputStream oos=null;
		try
		{
			fos=new FileOutputStream(f);
			oos=new ObjectOutputStream(fos);
			// obj and everything it references must be Serializable; otherwise the IOException is
			// only printed and the file may hold part of a stream.
			oos.writeObject(obj);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}catch (IOException e)
		{
			e.printStackTrace();
		}finally
		{
			try
			{
				// The object stream is closed before the file stream so that its buffered bytes
				// reach the file first.
				if (oos != null)
					oos.close();
				if (fos != null)
					fos.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static Object readData(String FileName)
	{
		File f=new File(FileName);

		FileInputStream fis=null;
		ObjectInputStream ois=null;
		Object obj=null;
		try
		{
			fis=new FileInputStream(f);
			ois=new ObjectInputStream(fis);
			obj=ois.readObject();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}catch (IOException e)
		{
			e.printStackTrace();
		}catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}finally
		{
			try
			{
				if (ois != null)
					ois.close();
				if (fis != null)
					fis.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return obj;
	}



}
