/*
 * Builds Linux ping command lines for the network checks and judges them by exit code. Each
 * builder returns a VerificationCommand for the source node whose arguments are "-runexe" and one
 * string holding the whole ping line. That line uses ping or ping6 by address family, a count of 1
 * and a 3-second deadline. CommandHandler executes the command and then calls
 * parseConnectivityCmd. Interface parsing runs the base parser followed by a hook that passes the
 * result through unchanged.
 */
package oracle.ops.verification.framework.network;

import oracle.cluster.verification.common.CVUException;
import oracle.ops.mgmt.nodeapps.IPAddressUtil;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.command.VerificationCommand;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.util.VerificationUtil;

class LinuxCommandHandler extends CommandHandler implements NetworkConstants {

    private static final String PING = "/bin/ping";
    private static final String PING6 = "/bin/ping6";
    private static final String PING_OPT_TIMEOUT = "-w";
    /**
     * Option and value share one constant here, as in PING_OPT_HINT, because everything lands in a
     * single command string.
     */
    private static final String PING_COUNT = "-c 1";
    private static final String PING_OPT_SRC = "-I";
    private static final String PING_OPT_HINT = "-M do";            // Sending ICMP packet without fragment on linux
    private static final String PING_OPT_PKTSIZE = "-s";


    @Override
    protected VerificationCommand generateReachabilityCommand(String srcNode, String destNode) {
        // arg[0] selects the runexe mode and arg[1] carries the full command line, which starts
        // with a space.
        String[] arg = new String[2];
        String[] env = null;

        String pingCmd = PING ;

        //Supporting both ipv4 & ipv6 ping format
        try {
            // getByName resolves destNode and takes its first address, so a name is judged by
            // whichever family it returns first; an IPv6 literal selects ping6.
            if (VerificationUtil.isIPV6Host(destNode)) {
                pingCmd = PING6;
            }
        }catch(CVUException cvuEx) {
            // On failure the IPv4 ping binary is kept, so an IPv6 destination may then fail to
            // ping.
            Trace.out("CVUException occured while determining "+ destNode + " is a ipv6 host. mesg:" + cvuEx.getMessage());
        }
        arg[0] = "-runexe";
        // No space is added after the timeout option here, so the command carries "-w3" rather
        // than "-w 3".
        arg[1] = " "+pingCmd+" "+destNode+" "+PING_COUNT+" "+PING_OPT_TIMEOUT+getTimeOut();
        return new VerificationCommand(srcNode, arg, env);
    }

    protected VerificationCommand generateIPConnectivityCommand(String srcNode, String srcIP, String destIP) {
        String[] arg = new String[2];
        String[] env = null;

        arg[0] = "-runexe";
        // Always uses the IPv4 ping binary, whatever the address family.
        arg[1] = " "+PING+" "+destIP+" "+PING_COUNT+" "+PING_OPT_TIMEOUT+ " "+ getTimeOut() +" "+PING_OPT_SRC+" "+srcIP;
        return new VerificationCommand(srcNode, arg, env);
    }

    protected VerificationCommand generateIPConnectivityCommand(String srcNode, String srcIP, String destIP, int family) {
        String[] arg = new String[2];
        String[] env = null;


        arg[0] = "-runexe";
        // Any family other than 4 takes the ping6 path.
        if(family == 4){
            // This line is the same as the one the three-argument variant builds.
            arg[1] = " "+PING+" "+destIP+" "+PING_COUNT+" "+PING_OPT_TIMEOUT+ " "+ getTimeOut() +" "+PING_OPT_SRC+" "+srcIP;
        } else {
            // Link-local addresses: use the interface after the '%' as source
            if (srcIP.startsWith("fe80")){
                // For "fe80::1%eth0" this leaves "eth0" as the -I value; without '%' lastIndexOf
                // is -1 and the whole address is kept.
                int index = srcIP.lastIndexOf('%');
                srcIP = srcIP.substring(index + 1);
            }
            // -I takes either an address or, for link-local sources, the interface name left by
            // the step above.
            arg[1] = " "+PING6+" "+destIP+" "+PING_COUNT+" "+PING_OPT_TIMEOUT+ " "+ getTimeOut() +" "+PING_OPT_SRC+" "+srcIP;
        }
        return new VerificationCommand(srcNode, arg, env);
    }



    @Override protected VerificationCommand generateICMPCommandWithoutFragment(String srcNode, String srcIP, String destIP, int mtuSize) {
        String[] args = new String[2];
        String[] env = null;

        // The binary and the header overhead are both chosen from the destination string, which
        // IPAddressUtil reads as an address rather than resolving it as a host name.
        String pingCmd = PING;
        // Check if the provided address is an IPv6 address.
        if (IPAddressUtil.isIPv6AddressString(destIP)) {
            pingCmd = PING6;
            // Subtracts IPv6 header (40) plus ICMPv6 header (8) so the whole packet equals the
            // MTU, e.g. MTU 1500 gives a 1452-byte payload; the IPv4 branch removes 20 + 8, giving
            // 1472. With "-M do" a packet larger than the path MTU fails instead of being
            // fragmented.
            mtuSize -= 48;
        }
        else {
            mtuSize -= 28;
        }
        String pktSize = Integer.toString(mtuSize);

        args[0] = "-runexe" ;
        args[1] = " "+pingCmd+" "+destIP+" "+PING_COUNT+" "+PING_OPT_TIMEOUT+ " "+ getTimeOut() +" "+PING_OPT_HINT+" "+PING_OPT_PKTSIZE+" "+pktSize ;
        Trace.out("Executing command :" + args[1]);
        return new VerificationCommand(srcNode, args, env);
    }

    protected boolean parseConnectivityCmd(VerificationCommand vfyCmd) {
        int expectedExitCode = 0;
        boolean succ = true;
        // Only exit code 0 counts as reachable; the output is traced only on failure.
        if (expectedExitCode != vfyCmd.getVfyCode()) {
            succ = false;
            Trace.out("vfyCmd returned: " + vfyCmd.getVfyCode());
            Trace.out("vfyCmd output: " + vfyCmd.getOutput());
        }
        return succ;
    }

    @Override
    protected NetworkInfo parseGetIfInfoCommandOutput(String fmtdStr, String node, ResultSet resultSet) {
        // The base parse runs first, so its unreadable-line errors are recorded before the hook
        // sees the result.
        NetworkInfo network = super.parseGetIfInfoCommandOutput(fmtdStr, node, resultSet);

        // adds platform specific network details
        network = updatePlatformSpecificNetworkDetails(network, fmtdStr, resultSet, node) ;

        return network;
    }

    /**
     * Returns the given NetworkInfo unchanged, including null.
     */
    public static NetworkInfo updatePlatformSpecificNetworkDetails(NetworkInfo network, String fmtdStr, ResultSet resultSet, String node) {
        // no platform specific details to add here

        return network ;
    }

    // ping timeout in seconds
    private static int getTimeOut() {
        // Used as the ping -w deadline, so each probe waits at most 3 seconds.
        return 3;
    }

}
