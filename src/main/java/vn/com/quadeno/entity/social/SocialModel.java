/*
 * Abstract supertype for the social data models; declares no members.
 */
package vn.com.quadeno.entity.social;

abstract public class SocialModel {
}
