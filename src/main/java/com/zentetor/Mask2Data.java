/*
 * Loads a rectangle and two equally sized byte masks from one file. Four 4-byte integers decoded
 * by Conversion.byte2int give the rectangle, then two planes of width times height bytes follow in
 * order, first into mMask, then mMask2. Errors are only printed; release drops both arrays.
 */
package com.zentetor;

import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class Mask2Data
{
    Rect mRt = new Rect();
    byte[] mMask = null;
    byte[] mMask2 = null;
    
    public void load(String strFile)
    {
        int pixelNum = 0;
        
        File file = new File(strFile);

        try {
            FileInputStream in = new FileInputStream(file);
            
            byte[] mask = new byte[4];
            
            in.read(mask);
            mRt.left = Conversion.byte2int(mask);
            
            in.read(mask);
            mRt.top = Conversion.byte2int(mask);
            
            in.read(mask);
            mRt.right = Conversion.byte2int(mask);
            
            in.read(mask);
            mRt.bottom = Conversion.byte2int(mask);
            
            // E.g. a 100 by 50 rect makes each plane 5000 bytes, so 10000 bytes follow the 16-byte
            // header.
            pixelNum = (mRt.right - mRt.left) * (mRt.bottom - mRt.top);
            
            mMask = new byte[pixelNum];            
            in.read(mMask);
            
            mMask2 = new byte[pixelNum];
            in.read(mMask2);
            
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public void release()
    {
        mMask = null;
        mMask2 = null;
    }

}
