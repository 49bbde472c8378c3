/*
 * Uploads a bitmap into a new OpenGL ES 2.0 texture with mipmaps and linear filtering and returns
 * its id, or 0 on failure. It must run on a thread with a current GL context.
 */
package com.r.rplayer.util;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import static android.opengl.GLES20.*;

public class TextureUtil {
    /**
     * When textureSize is non-null with exactly two slots, it receives width then height. The
     * bitmap is recycled after upload, so callers must not use it again.
     */
    public static int loadTexture(Bitmap albumBitmap, int[] textureSize) {
        int textures[] = new int[1];
        glGenTextures(1, textures, 0);
        if (textures[0] == 0) {
            return 0;
        }
        if (albumBitmap == null) {
            // The texture name already exists at this point, so it is deleted rather than leaked.
            glDeleteTextures(1, textures, 0);
            return 0;
        }
        if (textureSize != null && textureSize.length == 2) {
            textureSize[0] = albumBitmap.getWidth();
            textureSize[1] = albumBitmap.getHeight();
        }

        glBindTexture(GL_TEXTURE_2D, textures[0]);
        //设置使用哪种Mipmap，这里设置的是在层级之间插值
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR);
        //将放大过滤器设置为线性，GL_LINEAR设置放大时使用距离权重混合数据
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, albumBitmap, 0);//创建纹理
        //这步很重要，没有的话贴图不出来，因为此时会生成多级渐远纹理，而默认使用的是第一级，渐远纹理就是一组图片，从大到小排列，每一张的分辨率都是前一张的50%，opengl会自动在渐远纹理的多级渐远纹理之间插值
        //一般在显示器上显示像素为1:1的示例后，场景中物体对像素也是1:1，但是物体一远就没有那么多像素提供显示了，当像素小于1时，opengl也就不知道用什么办法提供纹理提供显示了，会根据周围相邻像素进行平均
        glGenerateMipmap(GL_TEXTURE_2D);//自动生成Mipmap
        //释放资源
        albumBitmap.recycle();
        // Unbinding keeps later GL calls from modifying this texture by accident.
        glBindTexture(GL_TEXTURE_2D, 0);
        return textures[0];
    }
}
