/*
 * Center-crops bitmaps to a target aspect ratio and decodes images from byte arrays or files with
 * subsampling. The decode methods first read only the image bounds, derive a power-free sample
 * factor from calculateInSampleSize, then decode for real and pass the result through
 * compressImage, which re-encodes it as JPEG until the data is at most 500 KB and decodes it
 * again.
 */
package com.accenture.common.presentation.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片处理工具类
 */
public class BitmapUtils {

    /**
     * Holds only static helpers, so instances are never needed.
     */
    private BitmapUtils() {
    }

    /**
     * 按比例（newWidth比newHeight）缩放
     *
     * @param bm        原图
     * @param newWidth  新图宽
     * @param newHeight 新图高
     * @return 新图
     */
    public static Bitmap zoomImg(final Bitmap bm, final int newWidth, final int newHeight) {
        // Crops rather than scales: the result keeps source pixels, only its aspect ratio becomes
        // newWidth:newHeight. Non-positive targets return the input unchanged.
        if (newWidth > 0 && newHeight > 0) {
            // 获得图片的宽高
            final int width = bm.getWidth();
            final int height = bm.getHeight();
            // 计算出这次要截取的图像长度
            int cropWidth = width, cropHeight = height;
            // 图片太宽则截取宽度，否则截取高度(按比例来截取)
            if ((double) width / (double) height > (double) newWidth / (double) newHeight) {
                // Integer math floors the crop; for a 1000x500 source and a 400x400 target the
                // ratio 2.0 exceeds 1.0, so cropWidth is 400*500/400 = 500, the x offset is
                // (1000-500)/2 = 250, and a 500x500 center is kept.
                cropWidth = newWidth * height / newHeight;
            } else {
                cropHeight = newHeight * width / newWidth;
            }
            // 生成新的图片
            final Bitmap createBitmap = Bitmap.createBitmap(bm, width > cropWidth ? (width - cropWidth) / 2 : 0,
                    height > cropHeight ? (height - cropHeight) / 2 : 0, cropWidth, cropHeight, null, false);
            // createBitmap can hand back the source itself when the crop covers it whole, so
            // recycling it then would destroy the returned bitmap; otherwise the caller's original
            // is freed here.
            if (createBitmap != bm) {
                bm.recycle();
            }
            return createBitmap;
        }
        return bm;
    }

    /**
     * 按比例（newWidth比newHeight）缩放
     *
     * @param bm        原图
     * @param newWidth  新图宽
     * @param newHeight 新图高
     * @return 新图
     */
    public static Bitmap zoomImg2(Bitmap bm, int newWidth, int newHeight) {
        // Same crop as zoomImg, but it tolerates a null bitmap and never recycles the source, so
        // the caller still owns it.
        if (newWidth > 0 && newHeight > 0) {
            if (bm != null) {
                // 获得图片的宽高
                final int width = bm.getWidth();
                final int height = bm.getHeight();
                // 计算出这次要截取的图像长度
                int cropWidth = width, cropHeight = height;
                // 图片太宽则截取宽度，否则截取高度(按比例来截取)
                if ((double) width / (double) height > (double) newWidth / (double) newHeight) {
                    cropWidth = newWidth * height / newHeight;
                } else {
                    cropHeight = newHeight * width / newWidth;
                }
                // 生成新的图片
                bm = Bitmap.createBitmap(bm, width > cropWidth ? (width - cropWidth) / 2 : 0,
                        height > cropHeight ? (height - cropHeight) / 2 : 0, cropWidth, cropHeight, null, false);
            }
        }
        return bm;
    }

    /**
     * 根据bytes数据解析成图片
     */
    public static Bitmap decodeImageByteArray(byte[] imageByte, int offset, int length) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageByte, offset, length, option);
        {
            // The rounded ratio can be 0 when one side is under half the requested size, so only
            // positive values replace the default sample size.
            int sample = calculateInSampleSize(option, 480, 800);
            if (sample > 0)
                option.inSampleSize = sample;
            option.inJustDecodeBounds = false;
            Bitmap bm = BitmapFactory.decodeByteArray(imageByte, offset, length, option);
            return compressImage(bm);
        }
    }

    /**
     * 根据文件路径获取Bitmap，采样宽高为480x800
     */
    public static Bitmap decodeImageFile(String srcPath) {
        // Same two-pass decode as decodeImageByteArray, reading from a file path with fixed
        // 480x800 bounds.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, option);
        {
            int sample = calculateInSampleSize(option, 480, 800);
            if (sample > 0)
                option.inSampleSize = sample;
            option.inJustDecodeBounds = false;
            Bitmap bm = BitmapFactory.decodeFile(srcPath, option);
            return compressImage(bm);
        }
    }

    /**
     * 根据文件路径获取Bitmap，采样宽高为reqWidth和reqHeight
     */
    public static Bitmap decodeImageFile(String srcPath,
                                         int reqWidth, int reqHeight) {
        // Unlike the other decoders, a 0 sample size is assigned as is; BitmapFactory treats any
        // value of 1 or less as 1. A null decode returns null instead of reaching compressImage.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        // 根据文件路径获得图片实际的宽和高，并不把图片加载到内存中
        BitmapFactory.decodeFile(srcPath, option);
        // 设置缩放比例
        option.inSampleSize = calculateInSampleSize(option, reqWidth, reqHeight);

        // 根据缩放比例读取文件，生成Bitmap
        option.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(srcPath, option);
        return bm == null ? null : compressImage(bm);
    }

    /**
     * Pixel dimensions stay the same; only JPEG encoding artifacts change, and any transparency is
     * lost. The input bitmap is not recycled.
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        int options = 90;

        // Integer division means data up to 512,999 bytes passes; each loop retries from the
        // original at quality 90, 80, and so on.
        while (baos.toByteArray().length / 1024 > 500) { // 循环判断如果压缩后图片是否大于500kb,大于继续压缩

            baos.reset();// 重置baos即清空baos

            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中

        Bitmap bitmap = BitmapFactory.decodeStream(bais, null, null);// 把ByteArrayInputStream数据生成图片

        return bitmap;
    }

    /**
     * 计算图片的缩放值
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        // These come from a bounds-only decode, so the options must have been filled by a call
        // with inJustDecodeBounds set.
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            // For a 2000x3000 image against 480x800, widthRatio is round(4.17) = 4 and heightRatio
            // is round(3.75) = 4, giving 4.
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // Stays 1 when both sides already fit within the requested size.
        return inSampleSize;
    }

}
