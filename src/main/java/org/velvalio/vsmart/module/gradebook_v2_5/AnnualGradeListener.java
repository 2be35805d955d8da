/*
 * Callback that receives the list of annual grades once they have been parsed.
 */
package org.velvalio.vsmart.module.gradebook_v2_5;

import java.util.ArrayList;

import org.velvalio.vsmart.module.gradebook_v2_5.model.AnnualGrade;

public interface AnnualGradeListener {
    void onAnnualGradesParsed(ArrayList<AnnualGrade> annualGrades);
}
