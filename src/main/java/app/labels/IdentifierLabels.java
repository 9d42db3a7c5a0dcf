/*
 * Turns profile enum identifiers, tag keys and heights into display strings, reading each from
 * string resources through the Context that MainActivity.getInstance() returns. Every method
 * starts from an empty string and only replaces it when that Context is non-null, so callers get
 * "" rather than an exception before the activity instance is available. Enum methods give a null
 * identifier the not-stated text, while a constant with no matching case keeps "". Heights are
 * clamped to a 140–210 cm band with a "< " or "> " prefix and shown either in feet and inches or
 * in whole centimetres.
 */
package app.labels;

import app.util.AppUtils;

import android.content.Context;

import com.example.myapp.DataServices.DataModel.NumericIdentifier.BodyIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.HousingIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.IntentionIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.KidsIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.LeaIntentionIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ProfessionIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.RelationshipIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ReportUserReasonIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.SearchGenderIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.SportIdentifier;
import com.example.myapp.MainActivity;
import com.example.myapp.StyleResourceIds;

public abstract class IdentifierLabels {

	/**
	 * Looks the string up on every call instead of caching it, so the result always comes from the
	 * current Context; null and NotStated both give the not-stated text.
	 */
	public static String bodyLabel(final BodyIdentifier identifier) {

		// When this returns null no lookup happens at all and the method returns "".
		final Context context = MainActivity.getInstance();

		String retorno = "";

		if (context != null) {

			// A null identifier is treated like NotStated rather than as an error.
			if (identifier == null) {
				retorno = context.getString(StyleResourceIds.not_stated);
			}

			// Kept as a separate guard because switching on a null enum throws
			// NullPointerException.
			if (identifier != null) {
				// Any constant not listed below leaves retorno as "".
				switch (identifier) {
				case NotStated:
					retorno = context.getString(StyleResourceIds.not_stated);
					break;
				case Athletic:
					retorno = context.getString(StyleResourceIds.body_athletic);
					break;
				case Average:
					retorno = context.getString(StyleResourceIds.body_average);
					break;
				case Chubby:
					retorno = context.getString(StyleResourceIds.body_chubby);
					break;
				case LittleChubby:
					retorno = context.getString(StyleResourceIds.body_little_chubby);
					break;
				case Skinny:
					retorno = context.getString(StyleResourceIds.body_skinny);
					break;
				case Slim:
					retorno = context.getString(StyleResourceIds.body_slim);
					break;
				}
			}
		}

		return retorno;
	}


	/**
	 * The switch lists only FEMALE and MALE, so null yields the not-stated text but any other
	 * constant yields "".
	 */
	public static String genderLabel(final GenderIdentifier identifier) {

		final Context context = MainActivity.getInstance();

		String retorno = "";

		if (context != null) {

			if (identifier == null) {
				retorno = context.getString(StyleResourceIds.not_stated);
			}

			if (identifier != null) {
				switch (identifier) {
				case FEMALE:
					retorno = context.getString(StyleResourceIds.female);
					break;
				case MALE:
					retorno = context.getString(StyleResourceIds.male);
					break;
				}
			}
		}

		return retorno;
	}


	/**
	 * Null and NotStated share the not-stated text; the other four cases each read their own
	 * housing string.
	 */
	public static String housingLabel(final HousingIdentifier identifier) {

		final Context context = MainActivity.getInstance();

		String retorno = "";

		if (context != null) {

			if (identifier == null) {
				retorno = context.getString(StyleResourceIds.not_stated);
			}

			if (identifier != null) {
				switch (identifier) {
				case NotStated:
					retorno = context.getString(StyleResourceIds.not_stated);
					break;
				case OwnFlat:
					retorno = context.getString(StyleResourceIds.housing_my_own_flat);
					break;
				case Parents:
					retorno = context.getString(StyleResourceIds.housing_my_parents);
					break;
				case SharedFlat:
					retorno = context.getString(StyleResourceIds.housing_shared_flat);
					break;
				case WithPartner:
					retorno = context.getString(StyleResourceIds.housing_with_my_partner);
					break;
				}
			}
		}

		return retorno;
	}


	/**
	 * Seven cases are mapped, NotStated among them; null falls back to the same not-stated text.
	 */
	public static String intentionLabel(final IntentionIdentifier identifier) {

		final Context context = MainActivity.getInstance();

		String retorno = "";

		if (context != null) {

			if (identifier == null) {
				retorno = context.getString(StyleResourceIds.not_stated);
			}

			if (identifier != null) {
				switch (identifier) {
				case NotStated:
					retorno = context.getString(StyleResourceIds.not_stated);
					break;
				case Relationship:
					retorno = context.getString(StyleResourceIds.intention_relationship);
					break;
				case Travel:
					retorno = context.getString(StyleResourceIds.intention_travel);
					break;
				case Party:
					retorno = context.getString(StyleResourceIds.intention_party);
					break;
				case Meet_People:
					retorno = context.getString(StyleResourceIds.intention_meet_people);
					break;
				case Flirt:
					retorno = context.getString(StyleResourceIds.intention_flirt);
					break;
				case Browsing:
					retorno = context.getString(StyleResourceIds.intention_browsing);
					break;
				}
			}
		}

		return retorno;
	}


	/**
	 * Null and NotStated share the not-stated text, while Yes_MovedOut and Yes_SharedHome keep
	 * separate strings so the two answers stay distinguishable.
	 */
	public static String kidsLabel(final KidsIdentifier identifier) {

		final Context context = MainActivity.getInstance();

		String retorno = "";

		if (context != null) {

			if (identifier == null) {
				retorno = context.getString(StyleResourceIds.not_stated);
			}

			if (identifier != null) {
				switch (identifier) {
				case NotStated:
					retorno = context.getString(StyleResourceIds.not_stated);
					break;
				case Later:
					retorno = context.getString(StyleResourceIds.kids_later);
					break;
				case No:
					retorno = context.getString(StyleResourceIds.kids_no);
					break;
				case Yes_MovedOut:
					retorno = context.getString(StyleResourceIds.kids_yes_they_have_moved_out);
					break;
				case Yes_SharedHome:
					retorno = context.getString(StyleResourceIds.kids_yes_at_home);
					break;
				}
			}
		}

		return retorno;
	}


	/**
	 * Works on its own enum with upper-case constants and its own lea_intention_ strings, so its
	 * values are not interchangeable with those passed to intentionLabel.
	 */
	public static String leaIntentionLabel(final LeaIntentionIdentifier identifier) {

		final Context context = MainActivity.getInstance();

		String retorno = "";

		if (context != null) {

			if (identifier == null) {
				retorno = context.getString(StyleResourceIds.not_stated);
			}

			if (identifier != null) {
				switch (identifier) {
				case NOT_STATED:
					retorno = context.getString(StyleResourceIds.not_stated);
					break;
				case SEX:
					retorno = context.getString(StyleResourceIds.lea_intention_sex);
					break;
				case FRIENDSHIP:
					retorno = context.getString(StyleResourceIds.lea_intention_friendship);
					break;
				case RELATIONSHIP:
					retorno = context.getString(StyleResourceIds.lea_intention_relationship);
					break;
				case ONE_NIGHT_STAND:
					retorno = context.getString(StyleResourceIds.lea_intention_one_night_stand);
					break;
				case AFFAIR:
					retorno = context.getString(StyleResourceIds.lea_intention_affair);
					break;
				}
			}
		}

		return retorno;
	}


	/**
	 * Nine cases are mapped, each to one string resource; null and NotStated both fall back to the
	 * not-stated text.
	 */
	public static String professionLabel(final ProfessionIdentifier identifier) {

		final Context context = MainActivity.getInstance();

		String retorno = "";

		if (context != null) {

			if (identifier == null) {
				retorno = context.getString(StyleResourceIds.not_stated);
			}

			if (identifier != null) {
				switch (identifier) {
				case NotStated:
					retorno = context.getString(StyleResourceIds.not_stated);
					break;
				case Employed:
					retorno = context.getString(StyleResourceIds.profession_employed);
					break;
				case Freelance:
					retorno = context.getString(StyleResourceIds.profession_freelance);
					break;
				case Official:
					retorno = context.getString(StyleResourceIds.profession_official);
					break;
				case Pension:
					retorno = context.getString(StyleResourceIds.profession_pension);
					break;
				case Pupil:
					retorno = context.getString(StyleResourceIds.profession_pupil);
					break;
				case Student:
					retorno = context.getString(StyleResourceIds.profession_student);
					break;
				case Trainee:
					retorno = context.getString(StyleResourceIds.profession_trainee);
					break;
				case Unemployed:
					retorno = context.getString(StyleResourceIds.profession_unemployed);
					break;
				}
			}
		}

		return retorno;
	}


	/**
	 * Six cases are mapped; null behaves like NotStated.
	 */
	public static String relationshipLabel(final RelationshipIdentifier identifier) {

		final Context context = MainActivity.getInstance();

		String retorno = "";

		if (context != null) {

			if (identifier == null) {
				retorno = context.getString(StyleResourceIds.not_stated);
			}

			if (identifier != null) {
				switch (identifier) {
				case NotStated:
					retorno = context.getString(StyleResourceIds.not_stated);
					break;
				case Single:
					retorno = context.getString(StyleResourceIds.relationship_single);
					break;
				case Coupled:
					retorno = context.getString(StyleResourceIds.relationship_coupled);
					break;
				case Married:
					retorno = context.getString(StyleResourceIds.relationship_married);
					break;
				case Divorced:
					retorno = context.getString(StyleResourceIds.relationship_divorced);
					break;
				case Widowed:
					retorno = context.getString(StyleResourceIds.relationship_widowed);
					break;
				}
			}
		}

		return retorno;
	}


	/**
	 * NO_REASON_SELECTED reuses the not-stated string, so a report with no reason chosen reads the
	 * same as a null reason.
	 */
	public static String reportReasonLabel(final ReportUserReasonIdentifier identifier) {

		final Context context = MainActivity.getInstance();

		String retorno = "";

		if (context != null) {

			if (identifier == null) {
				retorno = context.getString(StyleResourceIds.not_stated);
			}

			if (identifier != null) {
				switch (identifier) {
				case NO_REASON_SELECTED:
					retorno = context.getString(StyleResourceIds.not_stated);
					break;
				case REPORT_CONTENT:
					retorno = context.getString(StyleResourceIds.report_reason_content);
					break;
				case REPORT_FAKE:
					retorno = context.getString(StyleResourceIds.report_reason_fake);
					break;
				case REPORT_SPAM:
					retorno = context.getString(StyleResourceIds.report_reason_spam);
					break;
				case REPORT_PICTURE:
					retorno = context.getString(StyleResourceIds.report_reason_picture);
					break;
				case REPORT_OTHER_REASON:
					retorno = context.getString(StyleResourceIds.report_reason_other_reason);
					break;
				case REPORT_CHILD_SAFETY:
					retorno = context.getString(StyleResourceIds.report_reason_child_safety);
					break;
				}
			}
		}

		return retorno;
	}


	/**
	 * Uses its own search_gender_ strings rather than those in genderLabel, and has no not-stated
	 * case: only null gets the not-stated text.
	 */
	public static String searchGenderLabel(final SearchGenderIdentifier identifier) {

		final Context context = MainActivity.getInstance();

		String retorno = "";

		if (context != null) {

			if (identifier == null) {
				retorno = context.getString(StyleResourceIds.not_stated);
			}

			if (identifier != null) {
				switch (identifier) {
				case BOTH:
					retorno = context.getString(StyleResourceIds.search_gender_both);
					break;
				case MALE:
					retorno = context.getString(StyleResourceIds.search_gender_male);
					break;
				case FEMALE:
					retorno = context.getString(StyleResourceIds.search_gender_female);
					break;
				}
			}
		}
		return retorno;
	}


	/**
	 * Four cases are mapped; null behaves like NotStated.
	 */
	public static String sportLabel(final SportIdentifier identifier) {

		final Context context = MainActivity.getInstance();

		String retorno = "";

		if (context != null) {

			if (identifier == null) {
				retorno = context.getString(StyleResourceIds.not_stated);
			}

			if (identifier != null) {
				switch (identifier) {
				case NotStated:
					retorno = context.getString(StyleResourceIds.not_stated);
					break;
				case Heavy:
					retorno = context.getString(StyleResourceIds.sports_heavy);
					break;
				case No:
					retorno = context.getString(StyleResourceIds.sports_no);
					break;
				case Sometimes:
					retorno = context.getString(StyleResourceIds.sports_sometimes);
					break;
				}
			}
		}
		return retorno;
	}


	/**
	 * Keyed by a raw string, so matching is exact and case-sensitive: "BDSM", " bdsm", an unknown
	 * key or null all return "".
	 */
	public static String tagLabel(final String tagKey) {

		final Context context = MainActivity.getInstance();

		String retorno = "";

		// Testing tagKey here matters because a switch on a null String throws
		// NullPointerException.
		if (context != null && tagKey != null) {

			switch (tagKey) {
			case "anal":
				retorno = context.getString(StyleResourceIds.tag_sex_anal);
				break;
			case "bdsm":
				retorno = context.getString(StyleResourceIds.tag_sex_bdsm);
				break;
			case "blowjob":
				retorno = context.getString(StyleResourceIds.tag_sex_blowjob);
				break;
			case "bondage":
				retorno = context.getString(StyleResourceIds.tag_sex_bondage);
				break;
			case "cam":
				retorno = context.getString(StyleResourceIds.tag_sex_cam);
				break;
			case "corsets":
				retorno = context.getString(StyleResourceIds.tag_sex_corsets);
				break;
			case "cuddle":
				retorno = context.getString(StyleResourceIds.tag_sex_cuddle);
				break;
			case "devote":
				retorno = context.getString(StyleResourceIds.tag_sex_devote);
				break;
			case "dirtytalk":
				retorno = context.getString(StyleResourceIds.tag_sex_dirtytalk);
				break;
			// The key and the resource name differ here (dominant vs tag_sex_dominate), so search
			// for both when renaming.
			case "dominant":
				retorno = context.getString(StyleResourceIds.tag_sex_dominate);
				break;
			// The key is "hardcore" while the resource is tag_sex_hard_core.
			case "hardcore":
				retorno = context.getString(StyleResourceIds.tag_sex_hard_core);
				break;
			case "latex":
				retorno = context.getString(StyleResourceIds.tag_sex_latex);
				break;
			case "licking":
				retorno = context.getString(StyleResourceIds.tag_sex_licking);
				break;
			case "lingerie":
				retorno = context.getString(StyleResourceIds.tag_sex_lingerie);
				break;
			case "normal":
				retorno = context.getString(StyleResourceIds.tag_sex_normal);
				break;
			case "old":
				retorno = context.getString(StyleResourceIds.tag_sex_old);
				break;
			case "partnerswap":
				retorno = context.getString(StyleResourceIds.tag_sex_partnerswap);
				break;
			case "phone":
				retorno = context.getString(StyleResourceIds.tag_sex_phone);
				break;
			case "roleplay":
				retorno = context.getString(StyleResourceIds.tag_sex_roleplay);
				break;
			case "stories":
				retorno = context.getString(StyleResourceIds.tag_sex_stories);
				break;
			case "striptease":
				retorno = context.getString(StyleResourceIds.tag_sex_striptease);
				break;
			case "swinger":
				retorno = context.getString(StyleResourceIds.tag_sex_swinger);
				break;
			case "tantric":
				retorno = context.getString(StyleResourceIds.tag_sex_tantric);
				break;
			case "threesome":
				retorno = context.getString(StyleResourceIds.tag_sex_threesome);
				break;
			case "toys":
				retorno = context.getString(StyleResourceIds.tag_sex_toys);
				break;
			case "voyeur":
				retorno = context.getString(StyleResourceIds.tag_sex_voyeur);
				break;
			case "young":
				retorno = context.getString(StyleResourceIds.tag_sex_young);
				break;
			}
		}

		return retorno;
	}


	/**
	 * Treats number as centimetres; values at the edges of the band are clamped and marked rather
	 * than shown exactly.
	 */
	public static String heightLabel(int number) {

		final Context context = MainActivity.getInstance();

		String retorno = "";

		if (context != null) {

			// 0 and 138 are shown as not stated
			if (number == 0 || number == 138) {
				retorno = context.getString(StyleResourceIds.not_stated);
			} else {

				String indicador = "";
				// Held as a double so the feet conversion below keeps its fractional part.
				double realHeightInCm = number;
				// Values up to 139, apart from 138 caught above, clamp to 140 with "< ", and 211
				// or more clamp to 210 with "> "; for example 100 gives "< 140 cm", 210 stays "210
				// cm" and 250 gives "> 210 cm". Negative numbers also land in the first branch.
				if (number <= 139) {
					realHeightInCm = 140;
					indicador = "< ";
				} else if (number >= 211) {
					realHeightInCm = 210;
					indicador = "> ";
				}

				// A result of 1 from AppUtils.getCountryMetric(1) selects feet and inches; any
				// other value selects centimetres.
				if (AppUtils.getCountryMetric(1) == 1) {
					// Worked example: 180 cm / 30.48 = 5.9055 ft, floor gives 5 feet, and 0.9055 ×
					// 12 ≈ 10.87 inches, which AppUtils.formatDouble(inches, 1) then formats.
					double realHeightInFeet = realHeightInCm / 30.48;
					int feet = (int) Math.floor(realHeightInFeet);
					double fractionalFeet = realHeightInFeet - feet;
					double inches = fractionalFeet * 12;

					// The marks are the Unicode characters U+2018 and U+201C, not the ASCII
					// apostrophe and double quote.
					retorno = indicador + feet + "\u2018" + AppUtils.formatDouble(inches, 1) + "\u201c";
				} else {
					// The cast cannot lose a fraction because realHeightInCm holds either the int
					// input or 140 or 210.
					retorno = indicador + (int) realHeightInCm + " cm";
				}
			}
		}

		return retorno;
	}
}
