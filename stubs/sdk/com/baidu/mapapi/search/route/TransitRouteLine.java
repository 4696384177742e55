// Stand-in for the Baidu route search's public-transport route: one step, walking to the end.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteLine extends RouteLine {
    private final List<TransitStep> steps = new ArrayList<TransitStep>();

    TransitRouteLine(LatLng starting, LatLng terminal) {
        super(starting, terminal);
        steps.add(new TransitStep("步行" + getDistance() + "米到达终点"));
    }

    /**
     * The SDK's list holds each planned transit and walking step, but this one holds only the
     * single walking step.
     */
    public List<TransitStep> getAllStep() {
        return steps;
    }

    public static class TransitStep {
        private final String instructions;

        TransitStep(String instructions) {
            this.instructions = instructions;
        }

        public String getInstructions() {
            return instructions;
        }
    }
}
