/*
 * Holds a count plus a list of RHouse results; only the list has a getter.
 */
package co.galbelor.app.data.models.response;

import co.galbelor.app.data.models.RHouse;

import java.util.List;

public class RHousesResponse {

    private int count;

    private List<RHouse> results;

    public List<RHouse> getResults() {
        return results;
    }
}
