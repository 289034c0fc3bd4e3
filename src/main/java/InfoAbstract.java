//Holds a shared buffer for building the returned text.
class InfoAbstract{

 /**
  * Starts empty for each instance; callers append to it.
  */
 StringBuffer ReturnStr;

 InfoAbstract(){
    ReturnStr = new StringBuffer();
 }

}
