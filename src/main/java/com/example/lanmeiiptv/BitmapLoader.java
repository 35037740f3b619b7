/*
 * Decodes an image file from a path into a Bitmap, returning null when the file cannot be opened
 * or decoding runs out of memory.
 */
package com.example.lanmeiiptv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BitmapLoader
{
  public static Bitmap decodeFile(String bitmapName)
  {
    return decodeFile(bitmapName, null);
  }
  
  /**
   * The options go straight to BitmapFactory.decodeStream; null decodes with its defaults.
   */
  public static Bitmap decodeFile(String bitmapName, BitmapFactory.Options options)
  {
    File bitmapFile = null;
    Bitmap result = null;
    FileInputStream fInputStream = null;
    try
    {
      bitmapFile = new File(bitmapName);
      fInputStream = new FileInputStream(bitmapFile);
      result = BitmapFactory.decodeStream(fInputStream, null, options);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (OutOfMemoryError error)
    {
      error.printStackTrace();
    }
    finally
    {
      // The close has its own try because the stream is still null when opening failed, and any
      // error from closing is dropped.
      try
      {
        fInputStream.close();
      }
      catch (Exception ignored) {}
    }
    return result;
  }
}
