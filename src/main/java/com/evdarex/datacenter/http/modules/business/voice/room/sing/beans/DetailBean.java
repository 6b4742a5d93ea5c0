package com.evdarex.datacenter.http.modules.business.voice.room.sing.beans;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

/**
 * The rob-sing game of a room: its state (1 waiting, 2 ready countdown, 3 start countdown, 4 intro,
 * 5 rush, 6 singing, 7 verdict, 8 next song, 9 final ranking), the state's times, the seats and
 * players, the singer and the song.
 */
public class DetailBean {
    private int state;
    private long stateStartTime;
    private long stateEndTime;
    private int seats;
    private List<PlayerBean> players;
    private Long singer;
    private Boolean singSuccess;
    private int round;
    private int totalRound;
    private SongBean song;

    public int getState() {
        return state;
    }

    public long getStateStartTime() {
        return stateStartTime;
    }

    public long getStateEndTime() {
        return stateEndTime;
    }

    public int getSeats() {
        return seats;
    }

    public List<PlayerBean> getPlayers() {
        return players;
    }

    @Nullable
    public Long getSinger() {
        return singer;
    }

    @Nullable
    public Boolean getSingSuccess() {
        return singSuccess;
    }

    public int getRound() {
        return round;
    }

    public int getTotalRound() {
        return totalRound;
    }

    @Nullable
    public SongBean getSong() {
        return song;
    }

    /**
     * A player on a seat (1-based): ready, out of the game, and in the ranking its rank, songs sung
     * and songs sung well.
     */
    public static class PlayerBean {
        private TUser user;
        private int seatNo;
        private boolean isReady;
        private boolean isOut;
        private int rank;
        private int count;
        private int successCount;

        public TUser getUser() {
            return user;
        }

        public int getSeatNo() {
            return seatNo;
        }

        public boolean getIsReady() {
            return isReady;
        }

        public boolean getIsOut() {
            return isOut;
        }

        public int getRank() {
            return rank;
        }

        public int getCount() {
            return count;
        }

        public int getSuccessCount() {
            return successCount;
        }
    }

    /**
     * The song: the backing track with its lyrics, and the lyrics the player sings.
     */
    public static class SongBean {
        private String name;
        private String singer;
        private SysBean sys;
        private UserBean user;

        public String getName() {
            return name;
        }

        public String getSinger() {
            return singer;
        }

        public SysBean getSys() {
            return sys;
        }

        public UserBean getUser() {
            return user;
        }

        public static class SysBean {
            private String url;
            private String[] lyric;

            public String getUrl() {
                return url;
            }

            public String[] getLyric() {
                return lyric;
            }
        }

        public static class UserBean {
            private String[] lyric;

            public String[] getLyric() {
                return lyric;
            }
        }
    }
}
