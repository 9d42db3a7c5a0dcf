/*
 * Builds the label lists for the profile and search pickers by walking each identifier enum in
 * declaration order and turning each kept constant into its text through IdentifierLabels. Heights
 * instead walk a numeric code range. The shared instance holds no list state, so every getter
 * builds a fresh list on each call. Callers map a chosen row back to a value by its position,
 * which is why dropping the "not stated" entry and the offset in getReportReason both shift that
 * mapping.
 */
package crypto.prefs;

import app.labels.IdentifierLabels;

import com.example.myapp.DataServices.DataModel.NumericIdentifier.BodyIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.HousingIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.KidsIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.LeaIntentionIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ProfessionIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.RelationshipIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ReportUserReasonIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.SearchGenderIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.SportIdentifier;

import java.util.ArrayList;

/**
 * The option lists shown by the characteristic pickers. Row i of a list is the identifier with
 * code i (when "not stated" is included), so a picked row maps back through fromInt(position).
 */
public class CharacteristicsRepository {

    /** Lowest and highest height codes in the size list: 138 is "not stated", 139 and 211 the bounds. */
    private static final int SIZE_FIRST = 138;
    /**
     * The upper bound is inclusive: the size loop runs while code <= 211, so 211 is the last row.
     */
    private static final int SIZE_LAST = 211;

    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static CharacteristicsRepository instance;

    /**
     * Synchronized, so two threads calling at the same moment still create only one instance.
     */
    public static synchronized CharacteristicsRepository getInstance() {
        if (instance == null) {
            instance = new CharacteristicsRepository();
        }
        return instance;
    }

    /**
     * Every gender constant is listed and none is filtered, in the order values() returns them.
     */
    public ArrayList getGenderOptions() {
        ArrayList options = new ArrayList();
        for (GenderIdentifier identifier : GenderIdentifier.values()) {
            options.add(IdentifierLabels.genderLabel(identifier));
        }
        return options;
    }

    /**
     * As with the gender list, no entry is skipped here, so there is no includeNotStated switch.
     */
    public ArrayList getSearchGenderOptions() {
        ArrayList options = new ArrayList();
        for (SearchGenderIdentifier identifier : SearchGenderIdentifier.values()) {
            options.add(IdentifierLabels.searchGenderLabel(identifier));
        }
        return options;
    }

    /** The first entry of each list below is "not stated"; it is left out when includeNotStated is false. */
    public ArrayList getProfessionOptions(boolean includeNotStated) {
        ArrayList options = new ArrayList();
        for (ProfessionIdentifier identifier : ProfessionIdentifier.values()) {
            // With includeNotStated false only NotStated is skipped, so every other row moves up
            // one place and a caller mapping back has to account for that shift.
            if (includeNotStated || identifier != ProfessionIdentifier.NotStated) options.add(IdentifierLabels.professionLabel(identifier));
        }
        return options;
    }

    public ArrayList getSportActivityOptions(boolean includeNotStated) {
        ArrayList options = new ArrayList();
        for (SportIdentifier identifier : SportIdentifier.values()) {
            if (includeNotStated || identifier != SportIdentifier.NotStated) options.add(IdentifierLabels.sportLabel(identifier));
        }
        return options;
    }

    public ArrayList getChildCountOptions(boolean includeNotStated) {
        ArrayList options = new ArrayList();
        for (KidsIdentifier identifier : KidsIdentifier.values()) {
            if (includeNotStated || identifier != KidsIdentifier.NotStated) options.add(IdentifierLabels.kidsLabel(identifier));
        }
        return options;
    }

    public ArrayList getLivingSituationOptions(boolean includeNotStated) {
        ArrayList options = new ArrayList();
        for (HousingIdentifier identifier : HousingIdentifier.values()) {
            if (includeNotStated || identifier != HousingIdentifier.NotStated) options.add(IdentifierLabels.housingLabel(identifier));
        }
        return options;
    }

    public ArrayList getFigureOptions(boolean includeNotStated) {
        ArrayList options = new ArrayList();
        for (BodyIdentifier identifier : BodyIdentifier.values()) {
            if (includeNotStated || identifier != BodyIdentifier.NotStated) options.add(IdentifierLabels.bodyLabel(identifier));
        }
        return options;
    }

    /** The search intention list (the settings' search_intention is a LeaIntentionIdentifier code). */
    public ArrayList getIntentionOptions(boolean includeNotStated) {
        ArrayList options = new ArrayList();
        for (LeaIntentionIdentifier identifier : LeaIntentionIdentifier.values()) {
            // This enum's "not stated" constant is named NOT_STATED, unlike the NotStated of the
            // other enums, so the comparison uses that name.
            if (includeNotStated || identifier != LeaIntentionIdentifier.NOT_STATED) options.add(IdentifierLabels.leaIntentionLabel(identifier));
        }
        return options;
    }

    public ArrayList getRelationshipOptions(boolean includeNotStated) {
        ArrayList options = new ArrayList();
        for (RelationshipIdentifier identifier : RelationshipIdentifier.values()) {
            if (includeNotStated || identifier != RelationshipIdentifier.NotStated) options.add(IdentifierLabels.relationshipLabel(identifier));
        }
        return options;
    }

    /** Heights from code 138 ("not stated") to 211; row i stands for code 138 + i. */
    public ArrayList getSizeOptions(boolean includeNotStated) {
        ArrayList options = new ArrayList();
        // With includeNotStated the loop covers codes 138 to 211, which is 74 rows, and row 5 is
        // code 143. Without it the loop starts at 139 and gives 73 rows, so row 0 is code 139 and
        // row i is code 139 + i.
        for (int code = includeNotStated ? SIZE_FIRST : SIZE_FIRST + 1; code <= SIZE_LAST; code++) {
            // heightLabel receives the raw height code, not the row index.
            options.add(IdentifierLabels.heightLabel(code));
        }
        return options;
    }

    /** The report reasons a user can pick; NO_REASON_SELECTED is not offered. */
    public ArrayList getOtherOptions() {
        ArrayList options = new ArrayList();
        for (ReportUserReasonIdentifier identifier : ReportUserReasonIdentifier.values()) {
            // The filter compares by identity, so the remaining reasons keep their declaration
            // order.
            if (identifier != ReportUserReasonIdentifier.NO_REASON_SELECTED) options.add(IdentifierLabels.reportReasonLabel(identifier));
        }
        return options;
    }

    /** The reason shown in row position of getOtherOptions(). */
    public ReportUserReasonIdentifier getReportReason(int position) {
        ReportUserReasonIdentifier[] values = ReportUserReasonIdentifier.values();
        // Adds one to step over NO_REASON_SELECTED, which getOtherOptions leaves out. Rows line up
        // with that list while NO_REASON_SELECTED is the first declared constant.
        int index = position + 1;
        // Position 0 gives values()[1]. Position -1, which gives index 0, and any position past
        // the last constant fall back to NO_REASON_SELECTED.
        return index > 0 && index < values.length ? values[index] : ReportUserReasonIdentifier.NO_REASON_SELECTED;
    }
}
