// Stand-in for the referral-link service's error type; its servers can't be had here.
package io.branch.referral;

public class BranchError {
}
