/**
 * Declares an empty class in the default package, with no fields, constructors or methods.
 */
public class PropGen 
{

}
