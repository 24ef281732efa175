package com.Priverel.GiftMarkeyNew.imageFilter;

/**
 * @Description 滤镜：处理 Image 的像素缓冲区，返回处理后的 Image
 */
public interface IImageFilter {
	Image process(Image imageIn);
}
