/*
 * Plain data classes that Gson fills from the ticket server's answer, with getters only.
 * TicketBean holds the trains (ListBeanX), each with its seat classes (PricesBean). It also holds
 * a filter menu (FilterBeanX) whose groups (FilterBean) hold the options (ProsBean) that the
 * filter screen offers as check boxes.
 */
package com.velmedex.ticket.domain;

import java.util.List;

/**
 * The ticket server's answer: the trains of a route and date, and the filter menu built from them.
 * Gson fills the fields.
 */
public class TicketBean {
    /**
     * Null when the answer lacks this key, since Gson leaves absent fields at their defaults.
     */
    private List<ListBeanX> list;
    private FilterBeanX filter;

    public List<ListBeanX> getList() { return list; }
    public FilterBeanX getFilter() { return filter; }

    public static class ListBeanX {
        private String trainNum;
        private int trainType;
        private int departStationId;
        private String departStationName;
        private int destStationId;
        private String destStationName;
        private String departDepartTime;
        private String destArriveTime;
        /**
         * The numeric span the schedule list sorts by when duration order is chosen; the schedule
         * test checks that order pair by pair.
         */
        private int duration;
        private String durationStr;
        /** calendar days spanned, 1 = arrives on the day it departs */
        private int durationDay;
        private List<PricesBean> prices;

        public String getTrainNum() { return trainNum; }
        public int getTrainType() { return trainType; }
        public int getDepartStationId() { return departStationId; }
        public String getDepartStationName() { return departStationName; }
        public int getDestStationId() { return destStationId; }
        public String getDestStationName() { return destStationName; }
        public String getDepartDepartTime() { return departDepartTime; }
        public String getDestArriveTime() { return destArriveTime; }
        public int getDuration() { return duration; }
        public String getDurationStr() { return durationStr; }
        public int getDurationDay() { return durationDay; }
        public List<PricesBean> getPrices() { return prices; }

        public static class PricesBean {
            private int seat;
            private String seatName;
            /**
             * A double, so the string template in SeatAdapter turns 435 into ¥435.0, as the detail
             * test expects.
             */
            private double price;
            /** negative: not on sale yet */
            private int leftNumber;
            /**
             * When set with a negative leftNumber, the schedule row shows this text in place of
             * 未开售, as the test with 候补 shows.
             */
            private String seatStatus;

            public int getSeat() { return seat; }
            public String getSeatName() { return seatName; }
            public double getPrice() { return price; }
            public int getLeftNumber() { return leftNumber; }
            public String getSeatStatus() { return seatStatus; }
        }
    }

    public static class FilterBeanX {
        private List<FilterBean> filter;

        public List<FilterBean> getFilter() { return filter; }

        /** A group: id departureStations, arrivalStations, trainTypes or seats. */
        public static class FilterBean {
            private String id;
            private String name;
            /**
             * Shown by MyGridView.setData as one check box each, with the selection kept by option
             * id.
             */
            private List<ProsBean> pros;

            public String getId() { return id; }
            public String getName() { return name; }
            public List<ProsBean> getPros() { return pros; }

            public static class ProsBean {
                /**
                 * The value carried in the selection lists of SelConditionEvent and
                 * SelConditionResultEvent; name is only the label.
                 */
                private String id;
                private String name;

                public String getId() { return id; }
                public String getName() { return name; }
            }
        }
    }
}
