/*
 * Maps a phone number to an operator label by checking whether it starts with 243 followed by one
 * of several two-digit prefixes. The branches are tested in order and the first match wins.
 */
package app.action;

public class MobileMoneyOperator {

    /**
     * Numbers written with + or a leading 0 fall through to "autres", because the prefixes compare
     * bare digits. A null phone throws.
     */
    public static String detectOperator(final String phone)
    {
        String operator = "QuickShare";
        if (phone.startsWith( "243" + "81" )|| phone.startsWith( "243" + "82" )) {
            //Mpesa
            operator = "Mpesa";
        }
        else if (phone.startsWith( "243" + "97" )|| phone.startsWith( "243" + "99" )||
                phone.startsWith( "243" + "98" ))
        {
            // Airtel Money
            operator = "Airtel Money";
        }

        else if (phone.startsWith( "243" + "84" )|| phone.startsWith( "243" + "85" ) ||
                phone.startsWith( "243" + "80" ) || phone.startsWith( "243" + "89" ))
        {
            //OrangeMoney
            operator = "Orange Money";
        }

        else if (phone.startsWith( "243" + "90" ))
        {
            operator = "Africel Money";
        }
        else if (phone.contains( "QuickShare" ))
        {
            operator = "QuickShare";
        }
        else {
            operator ="autres";
        }



        return operator ;

    }

}
