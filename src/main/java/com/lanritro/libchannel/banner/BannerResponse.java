/*
 * Gson mapping of the banner list reply; each Banner holds a title and an image URL.
 */
package com.lanritro.libchannel.banner;

import java.util.List;

public class BannerResponse {
    public int code;
    public List<Banner> data;

    public static class Banner {
        public String title;
        public String image;
    }
}
