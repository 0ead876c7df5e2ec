// Stand-in for the Baidu search SDK: a transit route request.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
    PlanNode from, to;

    public TransitRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public TransitRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }

    // The stand-in's route is the straight line between the two points, which needs no city.
    public TransitRoutePlanOption city(String city) {
        return this;
    }
}
