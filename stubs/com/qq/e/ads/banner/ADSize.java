// Stand-in for GDT's (Tencent ads) banner sizes.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
