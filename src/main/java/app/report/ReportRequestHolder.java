/*
 * Carries a report request DTO and a message. It only has setters, so code outside this class
 * cannot read the values back.
 */
package app.report;

import com.example.myapp.DataServices.DataTransferObjects.ReportUserRequestDto;

public class ReportRequestHolder {
    public void setMessage(String message) {
        this.message = message;
    }

    public void setRequest(ReportUserRequestDto request) {
        this.request = request;
    }

    /**
     * Both fields start as null until their setters are called.
     */
    private ReportUserRequestDto request;
    private String message;

}
