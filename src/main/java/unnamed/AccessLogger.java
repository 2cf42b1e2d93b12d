/*
 * On construction, opens a record-store file system named DPDLFS, building its directory tree
 * first if it is absent. It then raises a stored login counter by one, reads the first user name
 * and appends a timestamped line for that user to an access log. Progress goes to standard output,
 * and any exception in these steps is printed with its stack trace instead of being thrown.
 */
package unnamed;

import java.util.Calendar;

public final class AccessLogger {
    /**
     * Holds the counter value read during construction, before its increment. On a fresh store,
     * creation writes 1, the read gets 1 and 2 is stored back, so the first logger sees 1 and the
     * next sees 2.
     */
    public int loginCount = 0;

    public AccessLogger() {
        mountAndLogLogin();
    }

    private void mountAndLogLogin() {
        print("\nMounting Dpdl FS...\n--------------------------\n");
        String fsName = "DPDLFS";
        RecordStoreFile fs=null;
        NodeTree rootDir = null;

        try {
            // Creation runs only when no store of this name exists; later starts reuse the
            // existing tree, counter and log.
            if (!RecordStoreFile.exists(fsName)) {
                print("Creating Dpdl FS\n");

                //-------------------------------------------------------------
                // Layout created on first start:
                //-------------------------------------------------------------
                //  +-/
                //    +-DpdlServices/
                //    |        +-- user_0.txt
                //    |
                //    +-system/
                //             |-- counter.bin
                //             +-- log/
                //                      +-- access.txt
                //-------------------------------------------------------------
                String[] users = {"dsls_guest"};

                fs = RecordStoreFile.create(fsName);
                rootDir = fs.rootDirectory;

                NodeTree myuser_dir = rootDir.getContainer("DpdlServices");
                
                StoredValue users_file;
                int ix=0; String basename="user_", filename;
                // Writes the first entry of users into user_0.txt, the same name the lookup below
                // reads.
                for(int i=0; i<1; i++)
                {	filename=basename.concat(Integer.toString(ix));
                	filename=filename.concat(".txt");
                	users_file = myuser_dir.getLeaf(filename);
                	users_file.writeString(users[0]);
                }
                
                NodeTree system_dir = rootDir.getContainer("system");
                StoredValue counter_file = system_dir.getLeaf("counter.bin");
                // loginCount is still 0 here, so the counter starts at 1.
                counter_file.writeInt(loginCount + 1);

                NodeTree log_dir = system_dir.getContainer("log");
                StoredValue access_file = log_dir.getLeaf("access.txt");
                access_file.writeString("\tdate          time     user\n"
                    + "\t------------------------------------------------\n");
            }

            // Opened by name in both cases, so the steps below run the same on first and later
            // starts.
            fs = RecordStoreFile.open(fsName);

            // read the login counter and store it incremented
            StoredValue tempFile = fs.getEntry("/system/counter.bin");
            loginCount = tempFile.readInt();
            // The increment is stored before the user and log steps, so a failure in those still
            // counts this login.
            tempFile.writeInt(loginCount + 1);

            StoredValue user_file=null,logo;
            String basename="user_", filename;
            filename=basename.concat(Integer.toString(0));
            filename=filename.concat(".txt");
            user_file = fs.getEntry("/DpdlServices/"+filename);
            
            String _user=user_file.readString();
            print(">" + user_file.name + ">.");
            print("--> " + _user + " has just logged in.\n");

            // A log line is a tab, the timestamp, four spaces and the user, which lines up with
            // the header's date, time and user columns.
            String anc="\t"+currentTimestamp()+"    "+_user+"\n";
            logo=fs.getEntry("/system/log/access.txt");
            logo.appendString(anc);
            logo.readString();

            fs.close();

        } catch (Exception e) {
            print("****************************************************************");
            e.printStackTrace();
            print("****************************************************************\n");
        }
    }

    /**
     * Builds year/month/day, four spaces, then hour:minute in 24-hour form; Calendar.MONTH counts
     * from 0, so March gives 2 and is written as 03.
     */
    private String currentTimestamp() {
        Calendar calendar = Calendar.getInstance();
        StringBuffer b = new StringBuffer();
        b.append(calendar.get(Calendar.YEAR));
        b.append("/");
        b.append(padNumber(calendar.get(Calendar.MONTH) + 1));
        b.append("/");
        b.append(padNumber(calendar.get(Calendar.DAY_OF_MONTH)));
        b.append("    ");
        b.append(padNumber(calendar.get(Calendar.HOUR_OF_DAY)));
        b.append(":");
        b.append(padNumber(calendar.get(Calendar.MINUTE)));
        return b.toString();
    }

    /**
     * Adds one leading zero below 10: 7 gives 07, while 12 stays 12.
     */
    private static String padNumber(int n) {
        return ((n < 10) ? "0" : "") + n;
    }

    private static void print(String s) {
        System.out.println(s);
    }
}
