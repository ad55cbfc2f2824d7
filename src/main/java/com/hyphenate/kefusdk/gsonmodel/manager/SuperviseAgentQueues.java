package com.hyphenate.kefusdk.gsonmodel.manager;

import java.util.List;

/**
 * Gson model of the supervision response listing per-queue agent counts. status is "OK" in the
 * sample above.
 */
public class SuperviseAgentQueues {

    /**
     * status : OK
     * entities : [{"queue_id":6,"queue_name":"orange","idle_count":1,"busy_count":1,"leave_count":0,"hidden_count":0,"offline_count":3,"current_session_count":0,"max_session_count":10,"session_wait_count":0},{"queue_id":7,"queue_name":"waiting","idle_count":1,"busy_count":3,"leave_count":0,"hidden_count":0,"offline_count":1,"current_session_count":1,"max_session_count":12,"session_wait_count":0},{"queue_id":8,"queue_name":"notify","idle_count":2,"busy_count":2,"leave_count":4,"hidden_count":2,"offline_count":20,"current_session_count":5,"max_session_count":33,"session_wait_count":0},{"queue_id":10,"queue_name":"ad","idle_count":1,"busy_count":0,"leave_count":0,"hidden_count":1,"offline_count":0,"current_session_count":0,"max_session_count":2,"session_wait_count":0},{"queue_id":11,"queue_name":"other","idle_count":2,"busy_count":0,"leave_count":0,"hidden_count":0,"offline_count":0,"current_session_count":1,"max_session_count":2,"session_wait_count":0},{"queue_id":12,"queue_name":"business","idle_count":1,"busy_count":0,"leave_count":0,"hidden_count":0,"offline_count":0,"current_session_count":0,"max_session_count":1,"session_wait_count":0},{"queue_id":13,"queue_name":"default","idle_count":2,"busy_count":0,"leave_count":1,"hidden_count":0,"offline_count":0,"current_session_count":0,"max_session_count":3,"session_wait_count":0}]
     */

    private String status;
    /**
     * Null if the response has no entities key. Each element is one queue.
     */
    private List<EntitiesBean> entities;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<EntitiesBean> getEntities() {
        return entities;
    }

    public void setEntities(List<EntitiesBean> entities) {
        this.entities = entities;
    }

    /**
     * Agent and session counts for one queue. Every snake_case field name equals its JSON key, so
     * renaming any of them stops Gson from filling it and leaves it 0.
     */
    public static class EntitiesBean {
        /**
         * queue_id : 6
         * queue_name : orange
         * idle_count : 1
         * busy_count : 1
         * leave_count : 0
         * hidden_count : 0
         * offline_count : 3
         * current_session_count : 0
         * max_session_count : 10
         * session_wait_count : 0
         */

        private int queue_id;
        /**
         * Counts of agents in each state. In the sample queue "orange": idle 1, busy 1, leave 0,
         * hidden 0, offline 3, so 5 agents in all.
         */
        private String queue_name;
        private int idle_count;
        private int busy_count;
        private int leave_count;
        private int hidden_count;
        private int offline_count;
        /**
         * In the sample queue "orange" the current session count is 0 and the maximum is 10. In
         * "notify" the current count is 5 and the maximum 33.
         */
        private int current_session_count;
        private int max_session_count;
        /**
         * Missing keys leave these ints at 0, so 0 cannot tell "none" apart from "not sent".
         */
        private int session_wait_count;

        public int getQueue_id() {
            return queue_id;
        }

        public void setQueue_id(int queue_id) {
            this.queue_id = queue_id;
        }

        public String getQueue_name() {
            return queue_name;
        }

        public void setQueue_name(String queue_name) {
            this.queue_name = queue_name;
        }

        public int getIdle_count() {
            return idle_count;
        }

        public void setIdle_count(int idle_count) {
            this.idle_count = idle_count;
        }

        public int getBusy_count() {
            return busy_count;
        }

        public void setBusy_count(int busy_count) {
            this.busy_count = busy_count;
        }

        public int getLeave_count() {
            return leave_count;
        }

        public void setLeave_count(int leave_count) {
            this.leave_count = leave_count;
        }

        public int getHidden_count() {
            return hidden_count;
        }

        public void setHidden_count(int hidden_count) {
            this.hidden_count = hidden_count;
        }

        public int getOffline_count() {
            return offline_count;
        }

        public void setOffline_count(int offline_count) {
            this.offline_count = offline_count;
        }

        public int getCurrent_session_count() {
            return current_session_count;
        }

        public void setCurrent_session_count(int current_session_count) {
            this.current_session_count = current_session_count;
        }

        public int getMax_session_count() {
            return max_session_count;
        }

        public void setMax_session_count(int max_session_count) {
            this.max_session_count = max_session_count;
        }

        public int getSession_wait_count() {
            return session_wait_count;
        }

        public void setSession_wait_count(int session_wait_count) {
            this.session_wait_count = session_wait_count;
        }
    }
}
