/*
 * Holds a two-level tree of columns, each with an id, a name and an array of topics, and moves it
 * between Android components inside a Parcel. Each level implements Parcelable the same way.
 * writeToParcel writes the fields in a fixed order, a private Parcel constructor reads them back
 * in that order, and a static CREATOR lets Parcel rebuild typed arrays. The root writes its
 * columns with writeTypedArray, and each column writes its topics the same way, so parceling the
 * root carries the whole tree.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigColumnBean implements Parcelable {
    /**
     * Null until set. A null array round-trips as null, because writeTypedArray writes a marker
     * for it and createTypedArray returns null on reading that marker.
     */
    private ColumnBean[] columns;

    public void setColumns(ColumnBean[] columns) {
        this.columns = columns;
    }

    public ColumnBean[] getColumns() {
        return columns;
    }

    public static class ColumnBean implements Parcelable {
        private long id;
        private String name;
        private TopicBean[] topics;

        public void setId(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setTopics(TopicBean[] topics) {
            this.topics = topics;
        }

        public TopicBean[] getTopics() {
            return topics;
        }

        public static class TopicBean implements Parcelable {
            private long id;
            private String name;

            public void setId(long id) {
                this.id = id;
            }

            public long getId() {
                return id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // This order must match the Parcel constructor below, id first and then name; if
                // only one side changed, both fields would be misread.
                dest.writeLong(this.id);
                dest.writeString(this.name);
            }

            public TopicBean() {
            }

            private TopicBean(Parcel in) {
                this.id = in.readLong();
                this.name = in.readString();
            }

            /**
             * Android requires every Parcelable to expose a public static CREATOR; ColumnBean
             * passes this one to createTypedArray to rebuild each topic.
             */
            public static final Parcelable.Creator<TopicBean> CREATOR = new Parcelable.Creator<TopicBean>() {
                @Override
                public TopicBean createFromParcel(Parcel source) {
                    return new TopicBean(source);
                }

                @Override
                public TopicBean[] newArray(int size) {
                    return new TopicBean[size];
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.name);
            // Topics go last, after id and name, matching the read order in the Parcel
            // constructor; the flags are passed on to each topic's writeToParcel.
            dest.writeTypedArray(this.topics, flags);
        }

        public ColumnBean() {
        }

        private ColumnBean(Parcel in) {
            this.id = in.readLong();
            this.name = in.readString();
            // Rebuilds the topic array one element at a time through TopicBean.CREATOR, and leaves
            // it null if a null array was written.
            this.topics = in.createTypedArray(TopicBean.CREATOR);
        }

        public static final Parcelable.Creator<ColumnBean> CREATOR = new Parcelable.Creator<ColumnBean>() {
            @Override
            public ColumnBean createFromParcel(Parcel source) {
                return new ColumnBean(source);
            }

            @Override
            public ColumnBean[] newArray(int size) {
                return new ColumnBean[size];
            }
        };
    }

    /**
     * Returns 0 because no level of the tree holds file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this.columns, flags);
    }

    public ConfigColumnBean() {
    }

    private ConfigColumnBean(Parcel in) {
        // Reads back exactly what writeToParcel wrote: one typed array of columns, each of which
        // then reads its own topics.
        this.columns = in.createTypedArray(ColumnBean.CREATOR);
    }

    public static final Parcelable.Creator<ConfigColumnBean> CREATOR = new Parcelable.Creator<ConfigColumnBean>() {
        @Override
        public ConfigColumnBean createFromParcel(Parcel source) {
            return new ConfigColumnBean(source);
        }

        @Override
        public ConfigColumnBean[] newArray(int size) {
            return new ConfigColumnBean[size];
        }
    };
}
