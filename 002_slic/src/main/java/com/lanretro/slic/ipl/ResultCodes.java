/*
 * Turns internal error codes into result codes through toResultCode, which isRangeCode and
 * combineCode support. The static flag MailingAddressError.disabled is read on every call. When it
 * is set, the answer depends only on parity: odd codes give 1 and even codes give 0. When it is
 * clear, any code from 3119250 up to but not including 3125000 gives 20000. Other listed codes
 * give a fixed value, either a plain number or a pair packed by combineCode as rc * 1000 + subRc.
 * Codes with no case give -1.
 */
package com.lanretro.slic.ipl;

/**
 * Maps internal error codes to result codes.
 */
final class ResultCodes
{

   /**
    * Upper bound of the reserved code range
    */
   private static final int RED_SUNSET_RANGE_END = 3125000;

   /**
    * Lower bound of the reserved code range
    */
   private static final int ADDPRO_INTERNAL_ERRORS_RANGE_START = 3119250;

   /**
    * Upper bound of the reserved code range, itself outside the range
    */
   private static final int ADDPRO_INTERNAL_ERRORS_RANGE_END = RED_SUNSET_RANGE_END;

   /**
    * The named codes below serve as case labels in toResultCode, so their values must stay
    * distinct from each other and from the numeric labels there, because a duplicate case label
    * does not compile.
    */
   private static final int CLEANSING_EXB_NON_EXISTENT_TAG = 2110041;

   private static final int INTERNATIONAL_ADDRESS_RULES_START = 5110001;

   private static final int INTERNATIONAL_ADDRESS_RULES_END = 6120036;

   private static final int INTERNAL_CCC_CLEANSING_FAILED_ERROR_CODE = 2110046;

   private static final int CCC_CLEANSING_FAILED_ERROR_CODE = 2110047;

   private static final int ENRICH_EB_CCC_CLEANSING_FAILED_ERROR_CODE = 2110048;

   private static final int CROSS_STREET_POINT_ADDRESS = 6120064;

   private static final int CROSS_STREET_POS_ADDRESS = 6120065;

   private static final int INTERNATIONAL_STRUCTURED_ADDRESS_START = 6120001;

   /**
    * Interpolation codes sit in the 6120xxx block and map to packed results, for example
    * INTERPOLATE_EMPTY_HOUSE_NUM (6120007) becomes combineCode(40, 0) = 40000.
    */
   private static final int INTERPOLATE_EMPTY_HOUSE_NUM = 6120007;

   private static final int INTERPOLATE_ALL_ODD = 6120008;

   private static final int INTERPOLATE_INVALID_INSTRING = 6120028;

   private static final int INTERPOLATE_EXCHANGE_EXCEPTION = 6120026;

   private static final int INTERPOLATE_EMPTY_QUAD = 6120027;

   private static final int INTERPOLATE_ALL_EVEN = 6120029;

   private static final int INTERPOLATE_EVEN_MIXED_CANDIDATE = 6120030;

   private static final int INTERPOLATE_EVEN_NO_MIXED_CANDIDATE = 6120014;

   private static final int INTERPOLATE_ODD_MIXED_CANDIDATE = 6120031;

   private static final int INTERPOLATE_ODD_NO_MIXED_CANDIDATE = 6120020;

   private static final int INTERPOLATE_IN_MIXED_RANGE = 6120017;

   private static final int INTERPOLATE_OUT_MIXED_RANGE = 6120035;

   private static final int INTERPOLATE_IN_ODD = 6120033;

   private static final int INTERPOLATE_OUT_ODD = 6120016;

   private static final int INTERPOLATE_IN_EVEN = 6120042;

   private static final int INTERPOLATE_OUT_EVEN = 6120024;

   private static final int INTERPOLATE_INTERNATIONAL_OUT_PATH_OPT_TRUE = 6120040;

   private static final int INTERPOLATE_NOT_VALID_RANGE_IN = 6120041;

   /**
    * This is to check whether the specified code lies in the reserved range.
    * When the flag is set, the parity of the code decides instead.
    * 
    * @param code - the error code
    * 
    * @return boolean true if in error code range else false
    */
   private static final boolean isRangeCode(int code)
   {
      // The flag is read on each call rather than cached, so a change to it takes effect on the
      // next lookup.
      boolean benchmarkEnabled = MailingAddressError.disabled;

      if (!benchmarkEnabled)
      {
         // The range is half open: 3119250 counts as in range, 3125000 does not, so 3125000 falls
         // through to its own case in toResultCode.
         if ((code >= ADDPRO_INTERNAL_ERRORS_RANGE_START)
               && (code < ADDPRO_INTERNAL_ERRORS_RANGE_END))
            return true;
         return false;
      }
      // With the flag set, the range bounds are ignored and bit 0 decides, so 3125001 gives true
      // and 2110000 gives false.
      return (code & 1) != 0;
   }

   /**
    * This is to combine the range code and sub code
    * 
    * @param rc - range code
    * @param subRc - sub code
    * 
    * @return int - the combined code
    */
   private static int combineCode(int rc, int subRc)
   {
      // rc fills the thousands and above, and subRc fills the low three digits, so (11, 7) gives
      // 11007 and (4, 8) gives 4008. The pair stays separable only while subRc is below 1000; the
      // calls here pass 0 to 18.
      return (rc * 1000) + subRc;
   }

   /**
    * Maps an internal code to its result code.
    * 
    * @param code - the internal code
    * 
    * @return int - the result code, or -1 if the code is not known
    */
   static final int toResultCode(int code)
   {
      // This stays -1 when no case matches, because the default branch leaves it untouched.
      int result = -1;

      boolean benchmarkEnabled = MailingAddressError.disabled;
      // This is computed before the flag is checked. isRangeCode reads the same flag, so with the
      // flag set this already holds the parity answer.
      boolean rangeCode = isRangeCode(code);

      if (benchmarkEnabled)
      {
         // With the flag set, the switch is never reached, so this path returns only 1 for odd
         // codes or 0 for even codes and never -1.
         return rangeCode ? 1 : 0;
      }

      if (rangeCode)
      {
         // Every code in the reserved range collapses to 20000 here. A case label between 3119250
         // and 3124999 would never be reached; the 3125xxx labels below all lie at or above the
         // exclusive end.
         return 20000;
      }

      // check the error codes:

      switch (code)
      {
      // Codes from different blocks can share one plain result, as 1110001 and 6120003 both give
      // 510.
      case 1110001:
      case 6120003:
         result = 510;
         break;

      // This group maps to 508 and includes the named cleansing codes. Each named constant must
      // not equal any numeric label here.
      case 2110000:
      case 2110001:
      case 2110002:
      case 2110003:
      case 2110007:
      case 2110009:
      case 2110010:
      case 2110012:
      case 2110014:
      case 2110016:
      case 2110017:
      case 2110020:
      case 2110026:
      case 2110033:
      case 2110035:
      case 2110036:
      case 2110037:
      case 2110040:
      case CLEANSING_EXB_NON_EXISTENT_TAG:
      case 2110044:
      case 2110045:
      case INTERNAL_CCC_CLEANSING_FAILED_ERROR_CODE:
      case CCC_CLEANSING_FAILED_ERROR_CODE:
      case ENRICH_EB_CCC_CLEANSING_FAILED_ERROR_CODE:
      case 2120013:
      case 2120027:
      case 6120002:
      case 8110002:
      case 8120001:
         result = 508;
         break;

      case 2110005:
         result = 504;
         break;

      case 2120001:
         result = 506;
         break;

      case 2120003:
         result = 507;
         break;

      case 2120012:
         result = 500;
         break;

      case 2120014:
         result = 503;
         break;

      case 2120028:
         result = 501;
         break;

      // 2120029 gives 4, a small plain value, not one in the 500s like its neighbours.
      case 2120029:
         result = 4;
         break;

      case 2120030:
         result = 502;
         break;

      case 2120031:
         result = 505;
         break;

      case 3110001:
      case 3110002:
      case 6110002:
      case 6110003:
      case 6110004:
      case 8110001:
         result = 509;
         break;

      // 3125000 is the exclusive end of the reserved range, so it reaches this case and gives
      // combineCode(11, 7) = 11007.
      case 3125000:
         result = combineCode(11, 7);
         break;

      // Four codes share combineCode(4, 8) = 4008.
      case 3125212:
      case 3125213:
      case 3125214:
      case 3125216:
         result = combineCode(4, 8);
         break;

      case 3125302:
      case 3125412:
         result = combineCode(11, 9);
         break;

      case 3125413:
         result = combineCode(11, 10);
         break;

      case 3125420:
      case 3125421:
         result = combineCode(11, 11);
         break;

      case 3125422:
         result = combineCode(11, 12);
         break;

      case 3125423:
         result = combineCode(11, 13);
         break;

      case 3125425:
         result = combineCode(11, 14);
         break;

      case 3125427:
         result = combineCode(11, 15);
         break;

      case 3125428:
         result = combineCode(4, 7);
         break;

      case 3125429:
         result = combineCode(2, 7);
         break;

      case 3125430:
         result = combineCode(11, 16);
         break;

      case 3125501:
         result = combineCode(3, 17);
         break;

      case 3125503:
         result = combineCode(4, 18);
         break;

      case 3125504:
         result = combineCode(12, 16);
         break;

      // 3125600 and 6120001 both give combineCode(10, 7) = 10007.
      case 3125600:
      case 6120001:
         result = combineCode(10, 7);
         break;

      // 5110001 to 5110003 map directly to 1, 2 and 3 without packing.
      case 5110001:
         result = 1;
         break;

      case 5110002:
         result = 2;
         break;

      case 5110003:
         result = 3;
         break;

      // This gives combineCode(32, 6) = 32006.
      case 6120004:
         result = combineCode(32, 6);
         break;

      case 6120005:
         result = combineCode(1, 4);
         break;

      // A subRc of 0 leaves only the thousands, so this gives 6000.
      case 6120006:
         result = combineCode(6, 0);
         break;

      case INTERPOLATE_EMPTY_HOUSE_NUM:
         result = combineCode(40, 0);
         break;

      case INTERPOLATE_ALL_ODD:
         result = combineCode(41, 0);
         break;

      case 6120009:
         result = combineCode(11, 0);
         break;

      case 6120010:
         result = combineCode(2, 0);
         break;

      case 6120011:
         result = combineCode(1, 0);
         break;

      case 6120012:
         result = combineCode(3, 0);
         break;

      case 6120013:
         result = combineCode(42, 0);
         break;

      case INTERPOLATE_EVEN_NO_MIXED_CANDIDATE:
         result = combineCode(32, 0);
         break;

      case 6120015:
         result = combineCode(43, 0);
         break;

      case INTERPOLATE_OUT_ODD:
         result = combineCode(33, 0);
         break;

      // 6120018 has no case between 6120017 and 6120019, so it returns -1.
      case INTERPOLATE_IN_MIXED_RANGE:
         result = combineCode(4, 0);
         break;

      case 6120019:
         result = combineCode(30, 0);
         break;

      case INTERPOLATE_ODD_NO_MIXED_CANDIDATE:
         result = combineCode(31, 0);
         break;

      case 6120021:
         result = combineCode(11, 1);
         break;

      case 6120022:
         result = combineCode(12, 1);
         break;

      case 6120023:
         result = combineCode(13, 1);
         break;

      case INTERPOLATE_OUT_EVEN:
         result = combineCode(43, 1);
         break;

      case 6120025:
         result = combineCode(33, 1);
         break;

      case INTERPOLATE_EXCHANGE_EXCEPTION:
         result = combineCode(40, 1);
         break;

      case INTERPOLATE_EMPTY_QUAD:
         result = combineCode(41, 1);
         break;

      case INTERPOLATE_INVALID_INSTRING:
         result = combineCode(1, 1);
         break;

      case INTERPOLATE_ALL_EVEN:
         result = combineCode(42, 1);
         break;

      case INTERPOLATE_EVEN_MIXED_CANDIDATE:
         result = combineCode(32, 1);
         break;

      case INTERPOLATE_ODD_MIXED_CANDIDATE:
         result = combineCode(30, 1);
         break;

      case 6120032:
         result = combineCode(31, 1);
         break;

      case INTERPOLATE_IN_ODD:
         result = combineCode(2, 1);
         break;

      case 6120034:
         result = combineCode(3, 1);
         break;

      case INTERPOLATE_OUT_MIXED_RANGE:
         result = combineCode(4, 1);
         break;

      case 6120036:
         result = combineCode(6, 1);
         break;

      // 6120037 has no case, so it falls to default and returns -1.
      case 6120038:
         result = combineCode(40, 5);
         break;

      case 6120039:
         result = combineCode(41, 5);
         break;

      case INTERPOLATE_INTERNATIONAL_OUT_PATH_OPT_TRUE:
         result = combineCode(30, 5);
         break;

      case INTERPOLATE_NOT_VALID_RANGE_IN:
         result = combineCode(31, 5);
         break;

      case INTERPOLATE_IN_EVEN:
         result = combineCode(43, 6);
         break;

      case 6120043:
         result = combineCode(33, 6);
         break;

      case 6120044:
         result = combineCode(1, 2);
         break;

      case 6120045:
         result = combineCode(11, 2);
         break;

      case 6120046:
         result = combineCode(12, 2);
         break;

      case 6120047:
         result = combineCode(13, 2);
         break;

      case 6120048:
         result = combineCode(2, 2);
         break;

      case 6120049:
         result = combineCode(6, 2);
         break;

      case 6120050:
         result = combineCode(4, 2);
         break;

      case 6120051:
         result = combineCode(40, 2);
         break;

      case 6120052:
         result = combineCode(41, 2);
         break;

      case 6120053:
         result = combineCode(42, 2);
         break;

      case 6120054:
         result = combineCode(30, 2);
         break;

      case 6120055:
         result = combineCode(31, 2);
         break;

      case 6120056:
         result = combineCode(32, 2);
         break;

      case 6120057:
         result = combineCode(40, 3);
         break;

      case 6120058:
         result = combineCode(41, 3);
         break;

      case 6120059:
         result = combineCode(30, 3);
         break;

      case 6120060:
         result = combineCode(31, 3);
         break;

      // CROSS_STREET_POINT_ADDRESS (6120064) gives 1003. 6120061 to 6120063 have no case and
      // return -1.
      case CROSS_STREET_POINT_ADDRESS:
         result = combineCode(1, 3);
         break;

      case CROSS_STREET_POS_ADDRESS:
         result = combineCode(42, 6);
         break;

      // An unmatched code keeps the initial -1.
      default:
      }

      return result;
   }
}
