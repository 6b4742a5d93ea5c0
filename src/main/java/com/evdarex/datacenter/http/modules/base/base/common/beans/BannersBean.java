package com.evdarex.datacenter.http.modules.base.base.common.beans;

/**
 * The banners of one place in the app (0 the room home, 1 the world page), in showing order.
 */
public class BannersBean {
    private BannerBean[] banners;

    public BannerBean[] getBanners() {
        return banners;
    }

    /**
     * One banner: its image and where a tap leads. url is the web page (may be empty); linkType
     * says what linkValue is: 0 nothing, 1 a web page, 2 a room id.
     */
    public static class BannerBean {
        private String image;
        private String url;
        private int linkType;
        private String linkValue;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }

        public int getLinkType() {
            return linkType;
        }

        public String getLinkValue() {
            return linkValue;
        }
    }
}
