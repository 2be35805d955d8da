/*
 * Pairs a Meta object with a GradeSummary held as records; a plain holder with getters and setters
 * and no logic.
 */
package org.velvalio.vsmart.module.gradebook_v2_5;

import org.velvalio.vsmart.module.gradebook_v2_5.model.Meta;

public class GetGradeSummary {
    private Meta _meta;
    private GradeSummary records;

    public Meta get_meta() {
        return _meta;
    }

    public void set_meta(Meta _meta) {
        this._meta = _meta;
    }

    public GradeSummary getRecords() {
        return records;
    }

    public void setRecords(GradeSummary records) {
        this.records = records;
    }
}
