/*
 * Holds a list of search entries, each a text with a long time, and can travel through a Parcel as
 * an array of those entries. The fields and constructors are package-private, so only code in the
 * proxy package can create or fill instances, while the getters are public. The copy constructor
 * duplicates each entry, so the copy shares no SearchHistory objects with its source.
 */
package com.evdarex.datacenter.proxy;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchHistories implements Parcelable {
    List<SearchHistory> histories;

    SearchHistories() {
        histories = new ArrayList<>();
    }

    SearchHistories(SearchHistories source) {
        histories = new ArrayList<>();
        for (SearchHistory history : source.histories)
            histories.add(new SearchHistory(history));
    }

    /**
     * Returns the live internal list rather than a copy, so any change a caller makes to it
     * changes this object.
     */
    public List<SearchHistory> getHistories() {
        return histories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Copies the list into an array because writeTypedArray takes arrays; an empty list writes
        // a zero-length array.
        SearchHistory[] historyArray = new SearchHistory[histories.size()];
        histories.toArray(historyArray);
        dest.writeTypedArray(historyArray, flags);
    }

    private SearchHistories(Parcel in) {
        SearchHistory[] array = in.createTypedArray(SearchHistory.CREATOR);
        // Keeps histories non-null even when the Parcel holds a null array. The result of
        // Arrays.asList is wrapped in an ArrayList because that view has a fixed size and would
        // reject add or remove.
        if (array == null)
            histories = new ArrayList<>();
        else
            histories = new ArrayList<>(Arrays.asList(array));
    }

    public static final Creator<SearchHistories> CREATOR = new Creator<SearchHistories>() {
        @Override
        public SearchHistories createFromParcel(Parcel in) {
            return new SearchHistories(in);
        }

        @Override
        public SearchHistories[] newArray(int size) {
            return new SearchHistories[size];
        }
    };

    public static class SearchHistory implements Parcelable {
        String content;
        long time;

        SearchHistory() {}

        SearchHistory(SearchHistory history) {
            content = history.content;
            time = history.time;
        }

        public String getContent() {
            return content;
        }

        public long getTime() {
            return time;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Read back in the same order by the Parcel constructor: content, then time.
            dest.writeString(content);
            dest.writeLong(time);
        }

        private SearchHistory(Parcel in) {
            content = in.readString();
            time = in.readLong();
        }

        public static final Creator<SearchHistory> CREATOR = new Creator<SearchHistory>() {
            @Override
            public SearchHistory createFromParcel(Parcel in) {
                return new SearchHistory(in);
            }

            @Override
            public SearchHistory[] newArray(int size) {
                return new SearchHistory[size];
            }
        };
    }
}
