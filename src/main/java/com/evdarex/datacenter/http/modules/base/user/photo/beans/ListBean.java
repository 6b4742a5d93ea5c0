package com.evdarex.datacenter.http.modules.base.user.photo.beans;

/**
 * A user's photo wall.
 */
public class ListBean {
    private PhotoBean[] photos;

    public PhotoBean[] getPhotos() {
        return photos;
    }

    /**
     * A photo: its id and its path on the file server.
     */
    public static class PhotoBean {
        private long id;
        private String url;

        public long getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
