// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served by Maven here): only the members this app calls.
package com.firebase.jobdispatcher;

/** A job: the JobService that runs it and a tag naming it. */
public final class Job implements JobParameters {
    private final String service;
    private final String tag;

    private Job(Builder builder) {
        service = builder.service.getName();
        tag = builder.tag;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getService() {
        return service;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> serviceClass) {
            service = serviceClass;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * A null tag passes here, unlike the library, which rejects it.
         */
        public Job build() {
            if (service == null) {
                throw new IllegalStateException("A job needs a service");
            }
            return new Job(this);
        }
    }
}
