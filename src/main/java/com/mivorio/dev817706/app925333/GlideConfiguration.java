package com.mivorio.dev817706.app925333;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration
  implements a
{
  @Override
  public final void a(f_2 builder)
  {
    // ARGB_8888 stores 4 bytes per pixel, so 1000×1000 is about 4 MB.
    builder.g = DecodeFormat.PREFER_ARGB_8888;
  }
}
