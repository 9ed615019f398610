/*
 * Joins or leaves a domain through the native domainjoin library and turns the result into the
 * process exit status. main copies the six arguments into static fields, and DomainJoin and
 * DomainUnjoin read those fields, so they must be set first. Each of the two methods logs its
 * parameters with the password masked, makes one native call and returns that call's code
 * unchanged.
 */
package com.vmware.thinappmgmt;

public class DomainJoinClient
{
    static private String serverIp;
    static private String serverPort;
    static private String operation;
    static private String domain;
    static private String domainAdmin;
    static private String domainAdminPassword;
    static private String ou;
    static final private String joinOperation = "join";
    static final private String unjoinOperation = "unjoin";

    /**
     * Arguments go to the native call in its own order (domain, ou, admin, password); rc is 0 on
     * success and is otherwise the library's error code.
     */
    static private int DomainJoin()
    {
        int rc = 0;

        System.out.printf("Domain JOIN params are, domain=" + domain +
            ", domainAdmin=" + domainAdmin +
            ", domainAdminPassword=" + "********" +
            ", ou=" + ou +
            "\n"
        );

        rc = RepoServiceClient.DomainJoinClientLibrary.INSTANCE.DJJoinDomain(domain, ou, domainAdmin, domainAdminPassword);
        if (rc == 0)
        {
            System.out.printf("DJJoinDomain SUCCEEDED.\n");
        } else
        {
            System.out.printf("DJJoinDomain FAILED with error code = %d.\n", rc);
        }

        return rc;
    }

    static private int DomainUnjoin()
    {
        int rc = 0;

        System.out.printf("Domain UNJOIN params are, domainAdmin=" + domainAdmin +
            ", domainAdminPassword=" + "********");

        rc = RepoServiceClient.DomainJoinClientLibrary.INSTANCE.DJUnjoinDomain(domainAdmin, domainAdminPassword);
        if (rc == 0)
        {
            System.out.printf("DJUnjoinDomain SUCCEEDED.\n");
        } else
        {
            System.out.printf("DJUnjoinDomain FAILED with error code = %d.\n", rc);
        }

        return rc;
    }

    public static void main(String[] args)
    {
        // Any count other than six prints usage and exits before a field is set, so no native call
        // is made.
        if (args.length != 6)
        {
            System.out.printf("Number of args passed = %d\n", args.length);
            System.out.println("Usage: RepoService <server ip address> <server port> <join/unjoin> <domain> <domainAdmin><domainAdminPassword>");
            System.exit(0);
        }

        serverIp = args[0];
        serverPort = args[1];
        operation = args[2];
        domain = args[3];
        domainAdmin = args[4];
        domainAdminPassword = args[5];
        // No OU argument exists, so a join always passes null for the organizational unit.
        ou = null;
        int rc = 0;

        // Matching ignores case, so JOIN or Unjoin select the same paths as join and unjoin.
        if (operation.equalsIgnoreCase(joinOperation) || operation.equalsIgnoreCase(unjoinOperation))
        {
            if (operation.equalsIgnoreCase(joinOperation))
            {
                if ((rc = DomainJoin()) == 0)
                {
                    System.out.printf("DomainJoin SUCCEEDED.\n\n");
                } else
                {
                    System.out.printf("DomainJoin FAILED.\n\n");
                }
            } else
            {
                if ((rc = DomainUnjoin()) == 0)
                {
                    System.out.printf("DomainUnjoin SUCCEEDED.\n\n");
                } else
                {
                    System.out.printf("DomainUnjoin FAILED.\n\n");
                }
            }
        } else
        {
            System.out.printf("Invalid operation.\n\n");
            rc = 1;
        }
        // Collapses every nonzero code to 1; a join returning 5 exits with 1, and an unknown
        // operation also exits with 1.
        System.exit(rc == 0 ? 0 : 1);
    }
}
