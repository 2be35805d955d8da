package org.velvalio.vsmart.module.gradebook_v2_5.model;

/**
 * One record of the grades response: a term and its gradebook content.
 */
public class GetGrades {

    private Term term;
    private Content content;

    public Term getTerm() {
        return term;
    }

    public void setTerm(Term term) {
        this.term = term;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }
}
